/*
 * Helpers for the social tests: the local device is brought to a quiet valley, and other players
 * are created through the client's own api classes. otherPlayer builds new game data, begins a
 * game and a session, then sends two updates. Its returned code and session data are what follows
 * and followersOf use later. send blocks on a latch until each call ends, so every helper returns
 * with the call already answered. quiet, openSocial and dragIntoView poll frame by frame through
 * waitFor, keeping their counters in small arrays that the lambdas can change.
 */
package com.quatera.moo.scene.social2;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.moo.GameTestBase;
import com.quatera.moo.api.ApiConstants;
import com.quatera.moo.api.HttpClient;
import com.quatera.moo.api.social2.Follow;
import com.quatera.moo.api.social2.FollowList;
import com.quatera.moo.api.social2.model.FollowListReq;
import com.quatera.moo.api.social2.model.FollowReq;
import com.quatera.moo.api.social2.model.FollowListRes;
import com.quatera.moo.api.user.GameBegin;
import com.quatera.moo.api.user.SessionBegin;
import com.quatera.moo.api.user.Update;
import com.quatera.moo.api.user.model.GameBeginReq;
import com.quatera.moo.api.user.model.GameBeginRes;
import com.quatera.moo.api.user.model.SessionBeginReq;
import com.quatera.moo.api.user.model.UpdateReq;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.constant.Constants;
import com.quatera.moo.constant.StoryId;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.LocalSaveData;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.UserData;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.framework.TileUtil;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.ZlibUtils;
import com.quatera.moo.scene.adventure.logic.AdventureCharaQuestDataManager;
import com.quatera.moo.scene.adventure.model.NyoroIslandQuestPhase;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.farmlayer.StoryTalkLayer;
import com.quatera.moo.scene.farm.nyoro.NyoroIslandTileUtil;
import com.quatera.moo.scene.title.TitleScene;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The social jobs start from the valley after the tutorial and its pop-ups, with other players the server stand-in
 * holds: each is begun and saved by the client's own api classes, as a second device would.
 */
public abstract class Social2JobTestBase extends GameTestBase {
    /**
     * Base URL for begin, session and update; every request goes through stage().environment.
     */
    private static final String API = "https://api.example/";

    /** Another player as the server knows them. */
    protected static final class Other {
        /**
         * Stays null until the begin call has answered.
         */
        public String code;
        public final GameData data;

        Other(GameData data) {
            this.data = data;
        }
    }

    /**
     * A player begun on another device with a new player's data (the client's own start-up code), who has since
     * read story 23 (the house opens to visitors) and story 101 and finished the island quests (the island
     * opens), named and levelled; saved with c/user/update, the valley and then the island. Needs the static data,
     * which is loaded by the time the title shows.
     */
    protected Other otherPlayer(String name, int lv) throws Exception {
        // The tile grid is indexed by height then width, as tiles[y][x].
        final Other other = new Other(new GameData(new CoreData(), new UserData(), new TileData[Constants.MAP_TILE_HEIGHT][Constants.MAP_TILE_WIDTH],
                new SessionData(), new LocalSaveData()));
        final GameData data = other.data;
        UserDataManager.initUserData(data);
        TileUtil.initTileWithMapData(data);
        HomeDataManager.initHomeData(data);
        UserDataManager.setStoryProgress(data, StoryId.HOME, 100);
        UserDataManager.setStoryProgress(data, StoryId.ISLAND_BAROMETER, 100);
        // The island quest phase is saved as finished and cleared before the island tiles are
        // created.
        AdventureCharaQuestDataManager.saveNyoroIslandQuestPhase(data, new NyoroIslandQuestPhase(
                NyoroIslandQuestPhase.PhaseType.FINISH, NyoroIslandQuestPhase.PhaseState.CLEAR));
        // Island tiles are created here so they exist before the updates below serialise them.
        NyoroIslandTileUtil.initIslandTilesIfNeeded(data);

        final SaveDataManager save = stage().saveDataManager;
        final GameBeginReq begin = new GameBeginReq();
        begin.clientVersion = stage().environment.getAppVersion();
        // User data goes as JSON, UTF-8 and zlib-compressed; the tiles go the same way.
        begin.userdata = deflate(new ObjectMapper().writeValueAsString(data.userData));
        begin.tiles = deflate(save.tileDataToJson(data.tiles));
        final AtomicReference<GameBeginRes> begun = new AtomicReference<>();
        // send waits for the call to end, so begun holds the response by the next line if the call
        // succeeded; otherwise the next line fails on null.
        send(new GameBegin(API + "x/user/begin", begin) {
            @Override
            public void onSuccess(GameBeginRes res) {
                begun.set(res);
            }
        });
        other.code = begun.get().code;
        final SessionBeginReq session = new SessionBeginReq();
        session.code = other.code;
        // The session call fills data.sessionData, which the update, follow and follower calls all
        // send.
        send(new SessionBegin(API + "x/user/session", session, data.sessionData));
        // Code, name and level are set after begin, so only the updates carry them to the server.
        data.coreData.code = other.code;
        data.coreData.user_name = name;
        data.coreData.lv = lv;
        // Two updates, saveMode 0 then 1, which the method comment describes as the valley and
        // then the island; each carries every payload.
        for (int saveMode = 0; saveMode < 2; saveMode++) {
            final UpdateReq update = new UpdateReq();
            update.code = other.code;
            update.uuid = begun.get().uuid;
            update.clientVersion = begin.clientVersion;
            update.coreData = data.coreData;
            // Reuses the compressed user data and tiles from begin unchanged.
            update.userData = begin.userdata;
            update.tiles = begin.tiles;
            update.islandTiles = deflate(save.tileDataToJson(data.nyoroIslandTiles));
            update.homeData = deflate(save.homeDataToJson(data.homeData));
            update.saveMode = saveMode;
            send(new Update(API + "c/user/update", update, data.sessionData));
        }
        return other;
    }

    /** The other player follows someone from their device (c/social/follow). */
    protected void follows(Other other, String code) throws Exception {
        final FollowReq req = new FollowReq();
        req.code = other.code;
        req.targetCode = code;
        send(new Follow("https://game-server.example/c/social/follow", req, other.data.sessionData));
    }

    /** The codes following the other player, as their device lists them (c/social/followers). */
    protected Array<String> followersOf(Other other) throws Exception {
        final FollowListReq req = new FollowListReq();
        req.code = other.code;
        // A limit of 1000 is meant to return every follower in one page.
        req.limit = 1000;
        final Array<String> codes = new Array<>();
        send(new FollowList("https://game-server.example/c/social/followers", req, other.data.sessionData) {
            @Override
            public void onSuccess(FollowListRes res) {
                // The superclass handling runs first; the codes are then taken from res.users.
                super.onSuccess(res);
                codes.addAll(Social2DataManager.getClientCodeArray(res.users));
            }
        });
        // send has returned, so the list is already filled.
        return codes;
    }

    private static byte[] deflate(String json) {
        return ZlibUtils.deflate(json.getBytes(ApiConstants.UTF8));
    }

    private void send(HttpClient api) throws InterruptedException {
        // The end callback is set before connect, so the end of the call cannot be missed; if it
        // does not come within 30 seconds, the test fails.
        final CountDownLatch done = new CountDownLatch(1);
        api.setOnEnd(done::countDown);
        api.connect(stage().environment);
        assertTrue("no answer from the server", done.await(30, TimeUnit.SECONDS));
    }

    /** The title is up: static data loaded, nobody logged in on this device yet. */
    protected void toTitle() {
        // Also waits for the fade to finish, allowing up to 60 seconds.
        waitFor("the title", () -> root() instanceof TitleScene && !stage().fadeLayer.isVisible(), 60);
    }

    /**
     * From the title: login, the tutorial, then the pop-ups that follow it closed as a player does (back, or the
     * dialog's last button where back is ignored), until the valley stays alone on top.
     */
    protected FarmScene toQuietValley() {
        return quiet(finishTutorial(toValley()));
    }

    /** The pop-ups on entering the valley closed as a player does. */
    protected FarmScene quiet(FarmScene farm) {
        // at[0] is the frame of the last action, at[1] counts consecutive checks with the valley
        // on top, and at[2] counts actions on the current top scene, which is held in seen[0].
        final long[] at = {0, 0, 0};
        final Object[] seen = {null};
        waitFor("the valley alone", () -> {
            final SceneObject top = host.topScene();
            if (top == farm) {
                // The valley counts as alone only after more than 90 consecutive checks with it on
                // top, so a late pop-up still gets caught.
                return ++at[1] > 90;
            }
            at[1] = 0;
            // Acts at most once every 20 frames, so a closing animation can finish before the next
            // input.
            if (host.frameCount - at[0] > 20) {
                at[0] = host.frameCount;
                if (seen[0] != top) {
                    seen[0] = top;
                    at[2] = 0;
                }
                final AbstractButton last = lastTouchableButton(top);
                // On a new top the actions alternate: action 0 is back, action 1 taps the last
                // touchable button, action 2 is back again, and so on; this handles dialogs that
                // ignore back.
                if (at[2]++ % 2 == 1 && last != null) {
                    host.tap(last);
                } else {
                    host.device.back();
                }
            }
            return false;
        }, 120);
        return farm;
    }

    /** The social button on the valley; the first visit runs the mystery box talk, tapped through. */
    protected Social2Scene openSocial(FarmScene farm) {
        host.tap(farm.iconLayer.farmIconLayer.socialButton);
        waitFor("the social scene", () -> host.topScene() instanceof Social2Scene, 10);
        final long[] quiet = {0};
        waitFor("the end of the talk", () -> {
            // The talk is over once no StoryTalkLayer has been seen for more than 30 checks; while
            // one is present, a tap every 20 frames advances it.
            if (find(stage().getRoot(), StoryTalkLayer.class) == null) {
                return ++quiet[0] > 30;
            }
            quiet[0] = 0;
            if (host.frameCount % 20 == 0) {
                host.device.tap(600, 500);
            }
            return false;
        }, 60);
        return (Social2Scene) host.topScene();
    }

    /** Waits out the wait screen a server call puts up, and the open or close of what comes after it. */
    protected void settle() {
        // The 20 extra frames let the next scene's open or close animation play out.
        waitFor("the wait screen gone", () -> !stage().loadingLayer.isVisible(), 10);
        host.frames(20);
    }

    protected void showTab(Social2Scene scene, int index) {
        host.tap(all(scene, Social2Tab.class).get(index));
        host.frames(30);
    }

    /**
     * Drags the view as a finger does, stopping each fling with a touch, until the actor is well on screen, clear of the
     * buttons at its edges. A drag moves the view by a few times its length (the fling's first frame adds to it, by the
     * speed of the host's touches), so each drag is sized by how far the last one moved it.
     */
    protected void dragIntoView(Actor actor) {
        // Gain is the assumed ratio of view movement to drag length, starting at 3 until a drag
        // has been measured.
        float gainX = 3;
        float gainY = 3;
        for (int i = 0; i < 30; i++) {
            final Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
            stage().stageToScreenCoordinates(p);
            // The screen box 200 to 824 by 150 to 600, around the centre (512, 384), counts as
            // well on screen.
            if (p.x > 200 && p.x < 824 && p.y > 150 && p.y < 600) {
                return;
            }
            // Asks for half the distance to the centre, divided by the gain; for example x = 1000
            // with gain 3 gives (512 - 1000) / 2 / 3 ≈ -81 px.
            final float dx = p.x > 200 && p.x < 824 ? 0 : dragLength((512 - p.x) / 2 / gainX);
            final float dy = p.y > 150 && p.y < 600 ? 0 : dragLength((384 - p.y) / 2 / gainY);
            host.device.drag(512, 384, 512 + dx, 384 + dy, 10);
            // The tap at the drag's end stops the fling, so the next measurement is steady.
            host.device.tap(512 + dx, 384 + dy);
            host.frames(20);
            final Vector2 q = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
            stage().stageToScreenCoordinates(q);
            // The new gain is the movement divided by the drag, at least 1; for example, a -81 px
            // drag that moved the actor -300 px gives a gain of about 3.7.
            gainX = dx == 0 ? gainX : Math.max(1, (q.x - p.x) / dx);
            gainY = dy == 0 ? gainY : Math.max(1, (q.y - p.y) / dy);
        }
        throw new AssertionError("could not bring " + actor + " into view");
    }

    /** A drag length of at least 40 px (past the gesture's tap square) and at most 200 px. */
    private static float dragLength(float wanted) {
        // Keeps the sign and clamps the size; for example, -10 becomes -40 and 350 becomes 200.
        return Math.copySign(Math.max(40, Math.min(200, Math.abs(wanted))), wanted);
    }

    private static AbstractButton lastTouchableButton(Group group) {
        AbstractButton last = null;
        for (Actor actor : group.getChildren()) {
            // Hidden or untouchable actors are skipped along with everything inside them.
            if (!actor.isVisible() || actor.getTouchable() == Touchable.disabled) {
                continue;
            }
            if (actor instanceof AbstractButton) {
                last = (AbstractButton) actor;
            } else if (actor instanceof Group) {
                final AbstractButton inner = lastTouchableButton((Group) actor);
                // Children are visited in order, so the last touchable button found anywhere in
                // the tree wins; a group with no such button keeps the earlier one.
                last = inner != null ? inner : last;
            }
        }
        return last;
    }
}
