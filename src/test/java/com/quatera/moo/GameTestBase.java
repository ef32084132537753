package com.quatera.moo;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.host.Host;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.title.TitleScene;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Starts the program as a phone does (stubs/host Host) and brings a player to the valley through its own screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameTestBase {
    protected Host host;

    @Before
    public void startGame() throws Exception {
        host = new Host();
    }

    @After
    public void endGame() throws Exception {
        host.end();
    }

    protected RootStage stage() {
        return host.rootStage();
    }

    protected Actor root() {
        return stage().rootLayer.getChildren().size == 0 ? null : stage().rootLayer.getChildren().first();
    }

    /** The first actor of the type under the group, depth first, visible ones only. */
    protected static <T extends Actor> T find(Group group, Class<T> type) {
        for (Actor actor : group.getChildren()) {
            if (!actor.isVisible()) {
                continue;
            }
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

    protected void waitFor(String what, java.util.function.BooleanSupplier condition, double seconds) {
        assertTrue("timed out waiting for " + what, host.until(condition, seconds));
    }

    private boolean isDownloadScene() {
        try {
            return Class.forName("com.quatera.moo.scene.title.DownloadScene").isInstance(host.topScene());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Logo, opening movie, title; then a tap starts the game: login, asset download if needed, the valley. */
    protected FarmScene toValley() {
        waitFor("the title", () -> root() instanceof TitleScene && !stage().fadeLayer.isVisible(), 60);
        host.seconds(0.5);
        host.device.tap(Host.WIDTH / 2f, Host.HEIGHT / 2f);
        waitFor("the download or the valley", () -> root() instanceof FarmScene
                || host.topScene().getClass().getName().startsWith("com.quatera.moo.scene.title.GameStarter"), 60);
        if (!(root() instanceof FarmScene)) {
            host.seconds(2);
            host.tap(find(host.topScene(), CommonSmallButton.class));
            waitFor("the download", () -> isDownloadScene(), 30);
            final long[] tapped = {0};
            waitFor("the end of the download", () -> {
                if (isDownloadScene() && System.currentTimeMillis() - tapped[0] > 1000) {
                    tapped[0] = System.currentTimeMillis();
                    host.device.tap(20, Host.HEIGHT - 20);
                }
                return root() instanceof FarmScene;
            }, 60);
        }
        waitFor("the valley", () -> root() instanceof FarmScene && !stage().fadeLayer.isVisible(), 60);
        return (FarmScene) root();
    }
}
