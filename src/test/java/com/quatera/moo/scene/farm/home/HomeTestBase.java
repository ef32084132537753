/*
 * Builds on GameTestBase to take a fresh player to the house level and into the house, answering
 * whatever the valley pops up along the way. The waiting helpers poll once per frame through
 * waitFor but act only every few frames, so each tap can take effect before the next check. settle
 * and finishHouseTutorial read the live stage (popup layer, story talk layer, tutorial arrow, top
 * scene) to choose their next tap. The remaining helpers count pieces in the room, map actors to
 * screen pixels and send raw Android touches for long presses.
 */
package com.quatera.moo.scene.farm.home;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.GameTestBase;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.SquareButton;
import com.quatera.moo.component.dialog.ShortDialog;
import com.quatera.moo.constant.StoryId;
import com.quatera.moo.entity.HomeTileData;
import com.quatera.moo.entity.staticdata.LevelHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.TutorialArrow;
import com.quatera.moo.scene.farm.farmlayer.StoryTalkLayer;
import com.quatera.moo.scene.home_create.layout.HomeCreateButton;
import com.quatera.moo.scene.levelup.layout.ReceiveButton;
import com.quatera.moo.scene.loginbonus.LoginBonusScene;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A player past the valley tutorial who levels up to the house (setting room_unlock_lv), answers what the
 * valley shows on the way, and goes into the Moomin house; helpers for the house's own screens.
 */
public abstract class HomeTestBase extends GameTestBase {

    /** The valley after the tutorial, with the player at the level that opens the house and nothing shown over it. */
    protected FarmScene toHouseLevel() {
        final FarmScene farm = finishTutorial(toValley());
        while (stage().gameData.coreData.lv < SettingHolder.INSTANCE.getSetting().room_unlock_lv) {
            // The xp of a few harvests; the valley's level-up scene takes the player up.
            final int next = stage().gameData.coreData.lv + 1;
            // Adds exactly the xp still missing for the next level, treating required_xp as the
            // total to reach, so each pass climbs one level: at 30 xp with 100 required, it adds
            // 70.
            UserDataManager.addXp(stage().gameData, LevelHolder.INSTANCE.findById(next).required_xp - stage().gameData.coreData.xp,
                    new ApiCause(ApiCause.CauseType.HARVEST, "test"));
            // Each level-up opens a scene of its own, so settle has to clear it before the next
            // pass adds more xp.
            settle(farm, () -> stage().gameData.coreData.lv >= next);
        }
        return farm;
    }

    /** The valley after the tutorial with what it shows on arrival answered. */
    protected FarmScene toQuietValley() {
        final FarmScene farm = finishTutorial(toValley());
        // A condition that always holds, so this waits only for the valley to go idle.
        settle(farm, () -> true);
        return farm;
    }

    /** A player of the house level, in the house with its tutorial done. */
    protected FarmScene toHouseAfterTutorial() {
        // The house has to be open first, because finishHouseTutorial reads farm.homeScene.
        final FarmScene farm = toHouseLevel();
        openHouse(farm);
        finishHouseTutorial(farm);
        return farm;
    }

    /**
     * Answers the level-up, announcements, login bonus and talks the valley shows until it stays idle and done
     * holds.
     */
    protected void settle(FarmScene farm, BooleanSupplier done) {
        // tapped[0] is the frame of the last action, and tapped[1] the last frame the valley was
        // not both idle and done; arrays let the lambda update them.
        final long[] tapped = {0, 0};
        waitFor("the valley", () -> {
            final boolean talk = find(stage().getRoot(), StoryTalkLayer.class) != null;
            final boolean idle = stage().popupLayer.getChildren().size == 0 && !talk && host.topScene() == farm;
            // What the valley shows comes one after another, some after a download: idle for 4 s of play.
            if (!idle || !done.getAsBoolean()) {
                // Any interruption restarts the count, so the valley has to stay idle and done for
                // more than 60 frames in a row.
                tapped[1] = host.frameCount;
            } else if (host.frameCount - tapped[1] > 60) {
                return true;
            }
            // At most one action every 10 frames, so a popup has time to react to the previous
            // tap.
            if (host.frameCount - tapped[0] < 10) {
                return false;
            }
            tapped[0] = host.frameCount;
            // A receive button is preferred, then a close button, then the login bonus scene's
            // SquareButton.
            Actor button = find(stage().popupLayer, ReceiveButton.class);
            if (button == null) {
                button = find(stage().popupLayer, CloseButton.class);
            }
            if (button == null && host.topScene() instanceof LoginBonusScene) {
                button = find(host.topScene(), SquareButton.class);
            }
            // A talk is advanced by tapping the screen; when nothing is idle and no button is
            // found, back is pressed instead.
            if (talk) {
                host.device.tap(600, 500);
            } else if (button != null) {
                host.tap(button);
            } else if (!idle) {
                host.device.back();
            }
            return false;
        }, 90);
    }

    /** Waits until the condition holds and no scene is opening or closing (their blocker takes the touches). */
    protected void waitQuiet(String what, BooleanSupplier condition, double seconds) {
        waitFor(what, () -> condition.getAsBoolean() && !stage().blockLayer.isVisible(), seconds);
        // The extra frames let the scene that just arrived finish its first layout.
        host.frames(5);
    }

    protected void waitForScene(Class<? extends SceneObject> type, double seconds) {
        waitQuiet(type.getSimpleName(), () -> type.isInstance(host.topScene()), seconds);
    }

    protected HomeScene openHouse(FarmScene farm) {
        host.tap(farm.iconLayer.showHomeButton);
        // homeLayer is checked too, because the scene can exist before its layer is built.
        waitQuiet("the house", () -> farm.homeScene != null && farm.homeScene.homeLayer != null, 10);
        return farm.homeScene;
    }

    /**
     * The house tutorial (story 23) as the player goes through it: the talk, the workshop (DIY) button, Moomin
     * Papa, make, the windows of the finished piece, the storage button, the table and OK to place it.
     */
    protected void finishHouseTutorial(FarmScene farm) {
        final long[] tapped = {0};
        // Every 15 frames it takes one action, in priority order, until story progress reaches 100
        // and no talk is showing.
        waitFor("the end of the house tutorial", () -> {
            final Integer progress = stage().gameData.userData.storyProgress.get(StoryId.HOME);
            if (progress != null && progress >= 100 && find(stage().getRoot(), StoryTalkLayer.class) == null) {
                return true;
            }
            if (host.frameCount - tapped[0] < 15) {
                return false;
            }
            tapped[0] = host.frameCount;
            final TutorialArrow arrow = find(stage().getRoot(), TutorialArrow.class);
            if (host.topScene() instanceof ShortDialog) {
                host.tap(((ShortDialog) host.topScene()).button);
            } else if (!passWindow() && arrow != null) {
                host.tap(arrow.getParent());
            } else if (farm.homeScene.homeLayer.isEditing()) {
                // While a piece is being placed, the placement button confirms it.
                host.tap(lastButton(farm.homeScene));
            } else if (find(stage().getRoot(), StoryTalkLayer.class) != null) {
                host.device.tap(600, 500);
            }
            return false;
        }, 60);
    }

    /**
     * Taps the button of the topmost workshop window (complete, skill-up, level-up, unlock) if one shows; false
     * when none does.
     */
    protected boolean passWindow() {
        SceneObject window = null;
        // The match goes by class name, and the last matching popup in actor order is treated as
        // the topmost.
        for (SceneObject scene : all(stage().popupLayer, SceneObject.class)) {
            if (scene.getClass().getName().startsWith("com.quatera.moo.scene.home_create.HomeCreate")
                    && scene.getClass().getName().contains("Window")) {
                window = scene;
            }
        }
        final HomeCreateButton button = window == null ? null : last(window, HomeCreateButton.class);
        if (button != null) {
            host.tap(button);
        }
        return button != null;
    }

    /** How many pieces of the furniture stand in the room. */
    protected int placed(HomeScene home, int homeId) {
        int count = 0;
        // Counts both the deco and the floor grid, but only cells marked TILE_DECO.
        for (HomeTileData[][] grid : new HomeTileData[][][]{home.currentRoom.deco, home.currentRoom.floor}) {
            for (HomeTileData[] row : grid) {
                for (HomeTileData td : row) {
                    count += td != null && td.blocker == HomeTileUtil.TILE_DECO && td.id == homeId ? 1 : 0;
                }
            }
        }
        return count;
    }

    protected static <T extends Actor> T last(Group group, Class<T> type) {
        final List<T> found = all(group, type);
        // Null when the group holds no actor of the type.
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** Screen pixels (y down) of the middle of an actor. */
    protected Vector2 screen(Actor actor) {
        // From the actor's centre in its own coordinates, to the stage, then to the screen, whose
        // y runs downward.
        final Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        return stage().stageToScreenCoordinates(p);
    }

    /** A finger held on the screen for the given (real) seconds, as a long press, then moved and lifted. */
    protected void press(float x, float y, double seconds, float toX, float toY) {
        final View view = ((AndroidGraphics) host.launcher.getGraphics()).getView();
        // Every event shares this down time, so Android sees them as one gesture.
        final long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, x, y);
        host.seconds(seconds);
        for (int i = 1; i <= 8; i++) {
            // Eight even steps from the start to the end point; when both are the same, the finger
            // stays still.
            touch(view, down, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 8, y + (toY - y) * i / 8);
        }
        touch(view, down, MotionEvent.ACTION_UP, toX, toY);
    }

    private void touch(View view, long down, int action, float x, float y) {
        // Each event is recycled once dispatched, and a frame runs after it so the game handles
        // touches one at a time.
        final MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        host.frame();
    }
}
