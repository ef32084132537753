/*
 * The phone as Robolectric (Android's host stand-in) runs it: builds the real AndroidLauncher activity, hands
 * libGDX's renderer the GL of HostRenderer, starts the game-server stand-in and points the client at it (system
 * property moo.server), answers the Play Store's billing bind with the billing stand-in, draws frames, passes on
 * the player's touches and keys (HostDevice), saves screenshots, and at the end pauses, stops and destroys the
 * activity as a phone does. Start and the tests drive the game through it.
 */
package com.quatera.moo.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.android.vending.billing.InAppBillingService;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.moo.AndroidLauncher;
import com.quatera.moo.MooGame;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.stub.server.GameServerStub;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public final class Host {
    public static final int WIDTH = 1024;
    public static final int HEIGHT = 768;
    public static final File SCREENSHOTS = new File("target/screenshots");

    public final AndroidLauncher launcher;
    public final HostDevice device;
    private final HostRenderer renderer;
    private final AndroidGraphics graphics;
    private final ActivityController<AndroidLauncher> controller;
    private volatile boolean ended;
    private final long startNanos = System.nanoTime();
    private final long startUptime = SystemClock.uptimeMillis();
    private final Field lastFrameTime;
    private final boolean fast;
    /** Frames drawn so far. */
    public long frameCount;

    public Host() throws Exception {
        this(false);
    }

    /**
     * fast: each frame advances the game by 1/15 s, the most MooGame.render takes at once, and frames follow each
     * other without waiting, so the tests run the game faster than a phone would (the wall clock is untouched);
     * the frames are drawn into a small window, as nothing looks at them.
     */
    public Host(boolean fast) throws Exception {
        this.fast = fast;
        ShadowLog.stream = System.out;
        System.setProperty("moo.server", GameServerStub.start());
        // The phone's language: system property moo.lang=ja runs it in Japanese, locale Japan; English by default.
        if ("ja".equals(System.getProperty("moo.lang"))) {
            RuntimeEnvironment.setQualifiers("+ja-rJP");
            Locale.setDefault(Locale.JAPAN);
        }
        renderer = fast ? new HostRenderer(64, 48) : new HostRenderer(WIDTH, HEIGHT);
        // The phone has the Play Store: its billing service (the stand-in, which sells nothing) answers the bind.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
                new InAppBillingService());
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        launcher = controller.get();
        final Field net = AndroidApplication.class.getDeclaredField("net");
        net.setAccessible(true);
        net.set(launcher, new HostNet(launcher));
        Gdx.net = launcher.getNet();
        graphics = (AndroidGraphics) launcher.getGraphics();
        graphics.setGL20(renderer.gl20);
        graphics.onSurfaceCreated(renderer.gl10, null);
        // The game is told of a 1024×768 surface even when fast draws into a 64×48 window, so its
        // layout is the same as on the full screen.
        graphics.onSurfaceChanged(renderer.gl10, WIDTH, HEIGHT);
        device = new HostDevice(launcher, graphics.getView(), this::frame);
        lastFrameTime = AndroidGraphics.class.getDeclaredField("lastFrameTime");
        lastFrameTime.setAccessible(true);
    }

    public RootStage rootStage() {
        return ((MooGame) launcher.getApplicationListener()).rootStage;
    }

    /** The scene the back key would reach: the topmost one shown. */
    public SceneObject topScene() {
        return rootStage().backStack.peek();
    }

    /**
     * One frame as the phone's GL thread draws it, paced to at most about 60 per second; Android's clock keeps pace
     * with the wall clock. Each frame steps the game by 1/60 s (1/15 s when fast), whatever the machine's speed.
     */
    public void frame() {
        final long start = System.nanoTime();
        // Robolectric's Android clock moves only when the looper is idled, unlike a phone's.
        // behind is how far it trails the wall time since start: if 100 ms have passed while
        // uptime rose 84 ms, the looper is idled for 16 ms.
        final long behind = startUptime + (start - startNanos) / 1_000_000L - SystemClock.uptimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, behind)));
        if (launcher.isFinishing()) {
            throw new IllegalStateException("the game exited (see the log above)");
        }
        device.playVideos();
        try {
            // AndroidGraphics takes the time since lastFrameTime as the frame's delta, which on a
            // phone is real time; backdating it fixes the delta at 16.67 ms (66.67 ms when fast).
            lastFrameTime.setLong(graphics, System.nanoTime() - (fast ? 66_666_667L : 16_666_667L));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        graphics.onDrawFrame(renderer.gl10);
        frameCount++;
        final long rest = 16_000_000L - (System.nanoTime() - start);
        if (rest > 0 && !fast) {
            try {
                Thread.sleep(rest / 1_000_000L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    public void seconds(double seconds) {
        final long until = System.nanoTime() + (long) (seconds * 1e9);
        while (System.nanoTime() < until) {
            frame();
        }
    }

    /** Draws frames until the condition holds; false if it still doesn't after the given seconds. */
    public boolean until(BooleanSupplier condition, double seconds) {
        final long until = System.nanoTime() + (long) (seconds * 1e9);
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > until) {
                return false;
            }
            frame();
        }
        return true;
    }

    /** Taps the middle of an actor on the stage, as a finger on the screen would. */
    public void tap(Actor actor) {
        final Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        rootStage().stageToScreenCoordinates(p);
        device.tap(p.x, p.y);
    }

    public void screenshot(String name) {
        frame();
        renderer.screenshot(new File(SCREENSHOTS, name + ".png"));
    }

    /** Pause, stop and destroy as a phone does; libGDX waits for its GL thread, so frames go on meanwhile. */
    public void end() throws Exception {
        // The context is released so the GL thread can make it current; it is taken back at the
        // end to close the window.
        renderer.release();
        final Thread glThread = new Thread(() -> {
            renderer.makeCurrent();
            while (!ended) {
                graphics.onDrawFrame(renderer.gl10);
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
            }
            renderer.release();
        }, "GLThread-host");
        glThread.start();
        try {
            launcher.finish();
            controller.pause().stop().destroy();
        } finally {
            ended = true;
            glThread.join();
            renderer.makeCurrent();
            renderer.close();
            GameServerStub.stop();
        }
    }
}
