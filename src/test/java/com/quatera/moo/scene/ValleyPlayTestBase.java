/*
 * Plays the valley like a player would. play checks every frame whether to stop, and every eighth
 * frame hands the scene on top to step, with a count of how many checks in a row had that same
 * scene. step picks one action by the scene's type and any tutorial arrow: talk is tapped, arrowed
 * targets are tapped or dragged to, and results are received. An unknown scene that stays on top
 * gets back, then its OK button, then a tap at the screen centre, escalating through tried.
 * reachLevel grants exactly the XP each next level needs, and play handles the scenes that follow.
 */
package com.quatera.moo.scene;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.quatera.moo.GameTestBase;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.component.SquareButton;
import com.quatera.moo.component.dialog.ShortDialog;
import com.quatera.moo.entity.staticdata.LevelHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.host.Host;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.event.EventScene;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.TutorialArrow;
import com.quatera.moo.scene.farm.farmlayer.StoryTalkLayer;
import com.quatera.moo.scene.levelup.LevelUpScene;
import com.quatera.moo.scene.levelup.layout.ReceiveButton;
import com.quatera.moo.scene.loginbonus.LoginBonusScene;
import com.quatera.moo.scene.party.candidate.CandidateChara;
import com.quatera.moo.scene.party.table.Location;
import com.quatera.moo.scene.party.window.PartyWindow;
import com.quatera.moo.component.dialog.AbstractAnnouncement;
import com.quatera.moo.scene.quest.QuestClearScene;

import static org.junit.Assert.assertTrue;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * A player past the first tutorial, who dismisses the valley's pop-ups and plays along with the stories that
 * levels open (talk, the arrowed buttons, the party drag, paying short items, result windows).
 */
public abstract class ValleyPlayTestBase extends GameTestBase {
    /** How often each scene was answered without a known way out. */
    private final Map<SceneObject, Integer> tried = new IdentityHashMap<>();

    /** New player through the tutorial, with the first pop-ups (sale, packages, news, login bonus...) closed. */
    protected FarmScene toPlayingValley() {
        // With a condition that always holds, play simply runs until the valley has been quiet for
        // eight seconds.
        final FarmScene farm = finishTutorial(toValley());
        play(farm, () -> true, 8);
        return farm;
    }

    /** XP as earned in play; the valley's own level-up scenes and level stories follow. */
    protected void earnXp(int xp) {
        // The grant goes through UserDataManager with a quest-clear cause, as XP earned in play
        // would.
        UserDataManager.addXp(stage().gameData, xp, new ApiCause(ApiCause.CauseType.QUEST_CLEAR, "test"));
    }

    /** Levels up through the level-up scenes and plays each level's story until the level is reached and all is quiet. */
    protected void reachLevel(FarmScene farm, int lv) {
        while (stage().gameData.coreData.lv < lv) {
            final int next = stage().gameData.coreData.lv + 1;
            // Brings the XP exactly to the next level's required_xp. For example, with 120 XP and
            // 200 required for the next level, this earns 80.
            earnXp(LevelHolder.INSTANCE.findById(next).required_xp - stage().gameData.coreData.xp);
            // Waits until the level is reached, playing along with the level-up scene and story it
            // opens.
            play(farm, () -> stage().gameData.coreData.lv >= next, 8);
        }
        // A final play lets the last level's scenes finish and the valley go quiet.
        play(farm, () -> true, 8);
    }

    /**
     * Plays along until the condition holds and, when quietFor > 0, the valley then stays on top with no story for
     * that many seconds of play.
     */
    protected void play(FarmScene farm, BooleanSupplier until, double quietFor) {
        // -1 means the valley is not quiet now; otherwise it holds the frame the quiet began.
        final long[] quietSince = {-1};
        final Object[] last = {null};
        final int[] same = {0};
        final boolean settled = host.until(() -> {
            // Quiet means the valley is on top, no story is running and no pop-up is queued.
            final boolean quiet = host.topScene() == farm && !farm.storyManager.isActive() && stage().popupLayer.getQueueSize() == 0;
            // With quietFor 8 this needs more than 120 frames of unbroken quiet; with quietFor <=
            // 0 the condition alone is enough.
            if (until.getAsBoolean() && (quietFor <= 0 || quiet && quietSince[0] >= 0 && host.frameCount - quietSince[0] > quietFor * 15)) {
                return true;
            }
            // Keeps the first quiet frame while the quiet lasts, and resets it on any break.
            quietSince[0] = quiet ? (quietSince[0] < 0 ? host.frameCount : quietSince[0]) : -1;
            // Acts only every eighth frame, so each action has time to take effect.
            if (host.frameCount % 8 != 0) {
                return false;
            }
            final SceneObject top = host.topScene();
            // same counts consecutive checks with the same scene on top, about eight frames each,
            // so same > 2 means it has stayed about 24 frames.
            same[0] = top == last[0] ? same[0] + 1 : 0;
            last[0] = top;
            step(farm, top, same[0]);
            // Restarting after 7 makes the fallback for unknown scenes fire once per seven checks
            // rather than on every one.
            if (same[0] > 6) {
                same[0] = 0;
            }
            return false;
        }, 120);
        // The message names the top scene, the story state and the queue size at the moment of
        // timeout.
        assertTrue("timed out playing; on top: " + host.topScene().getClass().getName() + " story " + farm.storyManager.isActive()
                + " queue " + stage().popupLayer.getQueueSize(), settled);
    }

    private void step(FarmScene farm, SceneObject top, int same) {
        final TutorialArrow arrow = farm.storyManager.currentArrow;
        // The arrow only counts when it is on the stage, visible and attached to a parent.
        final boolean arrowShown = arrow != null && arrow.getStage() != null && arrow.isVisible() && arrow.getParent() != null;
        if (top instanceof QuestClearScene) {
            return; // closes itself after paying
        }
        if (top instanceof LoginBonusScene) {
            // Today's bonus is tapped as soon as its button exists, with no waiting on same.
            final SquareButton today = find(top, SquareButton.class);
            if (today != null) {
                host.tap(today);
            }
        } else if (top instanceof EventScene || top instanceof AbstractAnnouncement) {
            // Events and announcements get the back key only after they have stayed on top for a
            // while.
            if (same > 2) {
                host.device.back();
            }
        } else if (talkOnTop() && !arrowShown) {
            host.device.tap(600, 500);
        } else if (top instanceof ShortDialog) {
            if (same > 2) {
                host.tap(((ShortDialog) top).button);
            }
        } else if (top instanceof LevelUpScene) {
            final ReceiveButton receive = find(top, ReceiveButton.class);
            if (same > 2 && receive != null) {
                host.tap(receive);
            }
        } else if (arrowShown && same > 2) {
            // The arrow's parent is the actor it points at.
            final Group target = arrow.getParent();
            if (target.getParent() instanceof CandidateChara) {
                // The party story: the guest is dragged onto a seat at the table.
                final List<Location> seats = all(top, Location.class);
                // Takes the middle seat: with five seats, size / 2 is index 2.
                drag(target.getParent(), seats.get(seats.size() / 2));
            } else if (target instanceof PartyWindow) {
                // A party window is finished with its RoundButton.
                host.tap(find(target, RoundButton.class));
            } else {
                host.tap(target);
            }
        } else if (same > 6 && top != farm) {
            // A result or notice: back, else its OK button, else a tap on it.
            final int tries = tried.merge(top, 1, Integer::sum);
            final int turn = tries <= 2 ? 0 : tries % 2 + 1;
            AbstractButton ok = null;
            // The last matching button in the walk's order wins; close buttons are never chosen.
            for (AbstractButton button : all(top, AbstractButton.class)) {
                if (!(button instanceof CloseButton) && (button instanceof CommonSmallButton || button instanceof CommonButton
                        || button instanceof RoundButton)) {
                    ok = button;
                }
            }
            if (turn == 0) {
                host.device.back();
            } else if (turn == 1 && ok != null) {
                host.tap(ok);
            } else {
                host.device.tap(Host.WIDTH / 2f, Host.HEIGHT / 2f);
            }
        }
    }

    /** A story talk takes the next tap on the screen (not a window over it). */
    private boolean talkOnTop() {
        // The point is converted to stage coordinates so the hit test matches where a screen tap
        // would land.
        final Vector2 p = stage().screenToStageCoordinates(new Vector2(600, 500));
        // Walks up from the hit actor, so any actor inside the talk layer counts as the talk
        // taking the tap.
        for (Actor hit = stage().hit(p.x, p.y, true); hit != null; hit = hit.getParent()) {
            if (hit instanceof StoryTalkLayer) {
                return true;
            }
        }
        return false;
    }

    /** A finger drag from one actor's centre to another's, slow enough for a drag and drop to count. */
    protected void drag(Actor from, Actor to) {
        final Vector2 a = from.localToStageCoordinates(new Vector2(from.getWidth() / 2, from.getHeight() / 2));
        final Vector2 b = to.localToStageCoordinates(new Vector2(to.getWidth() / 2, to.getHeight() / 2));
        // The stage-coordinate centres are turned into screen coordinates in place, since the
        // device drags in screen pixels.
        stage().stageToScreenCoordinates(a);
        stage().stageToScreenCoordinates(b);
        // libGDX's drag and drop drops only after 250 ms of wall-clock time, which the fast host's frames undercut.
        final Actor pace = new Actor() {
            @Override
            public void act(float delta) {
                // Sleeping in act makes every frame of the drag take at least 3 ms of wall-clock
                // time.
                try {
                    Thread.sleep(3);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        };
        // Not touchable, so the pacing actor never takes the drag's touches.
        pace.setTouchable(Touchable.disabled);
        stage().addActor(pace);
        try {
            host.device.drag(a.x, a.y, b.x, b.y, 150);
        } finally {
            // Removed in finally, so a failed drag doesn't leave every later frame slowed.
            pace.remove();
        }
    }

    protected void waitForTop(Class<? extends SceneObject> type, double seconds) {
        // Waits only for the scene type to be on top, without the loading checks of
        // ValleyJobTestBase, then draws twenty frames.
        waitFor(type.getSimpleName(), () -> type.isInstance(host.topScene()), seconds);
        host.frames(20);
    }

    /** The visible atlas image of the region under the group (an icon on a button, say). */
    protected static AtlasImage image(Group group, String regionName) {
        // Depth-first in child order, skipping hidden subtrees. Unlike shows in
        // TitleMenuJobTestBase it also looks inside buttons, and it returns null when nothing
        // matches.
        for (Actor actor : group.getChildren()) {
            if (!actor.isVisible()) {
                continue;
            }
            if (actor instanceof AtlasImage && ((AtlasImage) actor).getSprite() != null
                    && regionName.equals(((AtlasImage) actor).getSprite().getAtlasRegion().name)) {
                return (AtlasImage) actor;
            }
            if (actor instanceof Group) {
                final AtlasImage found = image((Group) actor, regionName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
