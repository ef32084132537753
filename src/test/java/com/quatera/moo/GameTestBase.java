/*
 * Provides the JUnit and Robolectric base for game tests, starting a fresh Host before each test
 * and ending it after. Tests drive the game only through the Host: frames, waits bounded in
 * seconds, and taps at device coordinates or on actors. The search helpers walk the scene2d actor
 * tree depth first, skipping hidden actors together with everything under them. toValley and
 * finishTutorial chain these into the player's path from the logo to a finished first tutorial,
 * and assertDrawnOnItsTile checks a deco's placement in stage coordinates.
 */
package com.quatera.moo;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.host.Host;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.TutorialArrow;
import com.quatera.moo.scene.farm.farmlayer.MoveDecoLayer;
import com.quatera.moo.scene.farm.farmlayer.StoryTalkLayer;
import com.quatera.moo.scene.farm.farmlayer.deco.DecoObject;
import com.quatera.moo.scene.title.TitleScene;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program as a phone does (stubs/host Host, with the game clock fast-forwarded) and brings a player to
 * the valley through its own screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameTestBase {
    protected Host host;

    @Before
    public void startGame() throws Exception {
        host = new Host(true);
    }

    @After
    public void endGame() throws Exception {
        // Ending the Host after every test leaves the next test to start from a new game.
        host.end();
    }

    protected RootStage stage() {
        return host.rootStage();
    }

    protected Actor root() {
        // The current scene is the first child of rootLayer, or null while that layer is empty.
        return stage().rootLayer.getChildren().size == 0 ? null : stage().rootLayer.getChildren().first();
    }

    /** The first actor of the type under the group, depth first, visible ones only. */
    protected static <T extends Actor> T find(Group group, Class<T> type) {
        for (Actor actor : group.getChildren()) {
            // The continue comes before the recursion, so nothing inside a hidden group is ever
            // returned.
            if (!actor.isVisible()) {
                continue;
            }
            // An actor is checked before its children, so a matching group wins over any match
            // inside it.
            if (type.isInstance(actor)) {
                return type.cast(actor);
            }
            if (actor instanceof Group) {
                final T found = find((Group) actor, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every visible actor of the type under the group, depth first. */
    protected static <T extends Actor> List<T> all(Group group, Class<T> type) {
        final List<T> found = new ArrayList<>();
        for (Actor actor : group.getChildren()) {
            if (!actor.isVisible()) {
                continue;
            }
            if (type.isInstance(actor)) {
                found.add(type.cast(actor));
            }
            if (actor instanceof Group) {
                // A matching group is both added and searched, so nested matches all appear, each
                // parent before its children.
                found.addAll(all((Group) actor, type));
            }
        }
        return found;
    }

    protected void waitFor(String what, java.util.function.BooleanSupplier condition, double seconds) {
        // host.until returns false when the time runs out, which fails the test with the name of
        // what was awaited.
        assertTrue("timed out waiting for " + what, host.until(condition, seconds));
    }

    private boolean isDownloadScene() {
        try {
            return Class.forName("com.quatera.moo.scene.title.DownloadScene").isInstance(host.topScene());
        } catch (ClassNotFoundException e) {
            // A missing class fails the test outright rather than reading as "not the download
            // scene".
            throw new AssertionError(e);
        }
    }

    /** Logo, opening movie, title; then a tap starts the game: login, asset download if needed, the valley. */
    protected FarmScene toValley() {
        // Waiting for the fade to finish as well keeps the tap from landing on a title that is
        // still fading in.
        waitFor("the title", () -> root() instanceof TitleScene && !stage().fadeLayer.isVisible(), 60);
        host.frames(10);
        host.device.tap(Host.WIDTH / 2f, Host.HEIGHT / 2f);
        waitFor("the download or the valley", () -> root() instanceof FarmScene
                || host.topScene().getClass().getName().startsWith("com.quatera.moo.scene.title.GameStarter"), 60);
        if (!(root() instanceof FarmScene)) {
            host.frames(30);
            // Taps the first visible CommonSmallButton in the top scene, which moves on to the
            // download.
            host.tap(find(host.topScene(), CommonSmallButton.class));
            waitFor("the download", () -> isDownloadScene(), 30);
            final long[] tapped = {0};
            waitFor("the end of the download", () -> {
                // The tap repeats while the download scene is on top, at least 16 frames apart,
                // because the check is for more than 15 frames. Since tapped starts at 0, the
                // first tap comes on the first check after frame 15.
                if (isDownloadScene() && host.frameCount - tapped[0] > 15) {
                    tapped[0] = host.frameCount;
                    host.device.tap(20, Host.HEIGHT - 20);
                }
                return root() instanceof FarmScene;
            }, 60);
        }
        // The second fade wait means the returned FarmScene is fully shown before a test starts
        // tapping on it.
        waitFor("the valley", () -> root() instanceof FarmScene && !stage().fadeLayer.isVisible(), 60);
        return (FarmScene) root();
    }

    /**
     * The first tutorial as a player goes through it: taps on the talk, the shop button, the first deco (where
     * the tutorial arrow points), OK to place it, and the talk again until the tutorial ends.
     */
    protected FarmScene finishTutorial(FarmScene farm) {
        final long[] tapped = {0};
        waitFor("the end of the tutorial", () -> {
            if (stage().gameData.coreData.tutorial_progress >= 100) {
                return true;
            }
            // At most one action every 20 frames, so each tap's effect shows before the next is
            // chosen.
            if (host.frameCount - tapped[0] < 20) {
                return false;
            }
            tapped[0] = host.frameCount;
            final MoveDecoLayer move = find(stage().getRoot(), MoveDecoLayer.class);
            final TutorialArrow arrow = find(host.topScene(), TutorialArrow.class);
            // Actions are tried in order: an open talk, an active MoveDecoLayer, the shop button
            // when the farm is on top, then the arrow's parent. Only the first that applies is
            // tapped.
            if (find(stage().getRoot(), StoryTalkLayer.class) != null) {
                host.device.tap(600, 500);
            } else if (move != null && move.isActive()) {
                host.tap(lastButton(move));
            } else if (host.topScene() == farm) {
                host.tap(farm.iconLayer.farmIconLayer.shopButton);
            } else if (arrow != null) {
                // The arrow's parent is tapped rather than the arrow, meaning the actor the arrow
                // sits in.
                host.tap(arrow.getParent());
            }
            return false;
        }, 90);
        return farm;
    }

    /** The last visible round button under the group: OK in the layouts that end with it. */
    protected static RoundButton lastButton(Group group) {
        RoundButton last = null;
        for (Actor actor : group.getChildren()) {
            if (actor.isVisible() && actor instanceof RoundButton) {
                last = (RoundButton) actor;
            } else if (actor.isVisible() && actor instanceof Group) {
                final RoundButton inner = lastButton((Group) actor);
                // A later visible button replaces an earlier one, and a group with no buttons
                // keeps the earlier result, so the last one in tree order wins.
                last = inner != null ? inner : last;
            }
        }
        return last;
    }

    /** The static deco's sprite, drawn where its untransformed group's parent draws, covers its tile's foot on the stage. */
    protected static void assertDrawnOnItsTile(Actor tileLayer, DecoObject deco) {
        final Rectangle r = deco.getDecoImage().layers[0].getBoundingRectangle();
        // Both corners of the sprite's bounds go from the parent's coordinates to stage
        // coordinates, the same as the tile foot below, so the two compare directly.
        final Vector2 low = deco.getParent().localToStageCoordinates(new Vector2(r.x, r.y));
        final Vector2 high = deco.getParent().localToStageCoordinates(new Vector2(r.x + r.width, r.y + r.height));
        final float[] foot = PositionUtil.MoominValley.INSTANCE.getPosition(deco.getTileData().x, deco.getTileData().y);
        final Vector2 tile = tileLayer.localToStageCoordinates(new Vector2(foot[0], foot[1]));
        // Worked example: bounds from (100,200) to (180,300) with the foot at (140,200) pass,
        // because the bottom edge is inclusive. A foot at x 100 or x 180 fails, because both x
        // edges are strict.
        assertTrue("drawn from " + low + " to " + high + ", its tile at " + tile,
                low.x < tile.x && tile.x < high.x && low.y <= tile.y && tile.y < high.y);
    }
}
