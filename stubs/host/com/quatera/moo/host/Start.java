/*
 * The start as on a phone (host part under Robolectric, Android's host stand-in): builds the real AndroidLauncher
 * activity, hands libGDX's renderer the GL of HostRenderer, starts the game-server stand-in and points the client
 * at it (system property moo.server), then plays the steps of a script file (README, "Start") frame by frame, and
 * at the end pauses and destroys the activity as a phone does.
 * Run: xvfb-run -a mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dmoo.script=<file>
 */
package com.quatera.moo.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.quatera.moo.AndroidLauncher;
import com.quatera.moo.stub.server.GameServerStub;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    static final int WIDTH = 1024;
    static final int HEIGHT = 768;
    static final File SCREENSHOTS = new File("target/screenshots");

    private HostRenderer renderer;
    private AndroidGraphics graphics;
    private AndroidLauncher launcher;
    private HostDevice device;
    private volatile boolean ended;
    private long lastFrame = System.nanoTime();

    @Test
    public void run() throws Exception {
        play(new File(System.getProperty("moo.script", "stubs/host/scripts/start.txt")));
    }

    void play(File script) throws Exception {
        ShadowLog.stream = System.out;
        System.setProperty("moo.server", GameServerStub.start());
        renderer = new HostRenderer(WIDTH, HEIGHT);
        final ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        launcher = controller.get();
        final Field net = AndroidApplication.class.getDeclaredField("net");
        net.setAccessible(true);
        net.set(launcher, new HostNet(launcher));
        Gdx.net = launcher.getNet();
        graphics = (AndroidGraphics) launcher.getGraphics();
        graphics.setGL20(renderer.gl20);
        graphics.onSurfaceCreated(renderer.gl10, null);
        graphics.onSurfaceChanged(renderer.gl10, WIDTH, HEIGHT);
        device = new HostDevice(launcher, graphics.getView(), this::frame);
        try {
            final List<String> lines = Files.readAllLines(script.toPath(), StandardCharsets.UTF_8);
            for (String line : lines) {
                step(line.trim());
            }
        } finally {
            end(controller);
        }
    }

    private void step(String line) throws Exception {
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        System.out.println("[start] " + line);
        final String[] w = line.split("\\s+", 2);
        final String[] a = w.length > 1 ? w[1].split("\\s+") : new String[0];
        switch (w[0]) {
            case "wait":
                if (a[0].endsWith("s")) {
                    final long until = System.nanoTime() + (long) (Double.parseDouble(a[0].replace("s", "")) * 1e9);
                    while (System.nanoTime() < until) {
                        frame();
                    }
                } else {
                    for (int i = Integer.parseInt(a[0]); i > 0; i--) {
                        frame();
                    }
                }
                break;
            case "tap":
                device.tap(Float.parseFloat(a[0]), Float.parseFloat(a[1]));
                break;
            case "drag":
                device.drag(Float.parseFloat(a[0]), Float.parseFloat(a[1]), Float.parseFloat(a[2]),
                        Float.parseFloat(a[3]), a.length > 4 ? Integer.parseInt(a[4]) : 10);
                break;
            case "back":
                device.back();
                break;
            case "text":
                device.answerTextDialog(w.length > 1 ? w[1] : "");
                break;
            case "cancel":
                device.answerTextDialog(null);
                break;
            case "shot":
                frame();
                renderer.screenshot(new File(SCREENSHOTS, a[0] + ".png"));
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
    }

    /** One frame as the phone's GL thread draws it, paced to about 60 per second; Android's clock keeps pace. */
    void frame() {
        final long start = System.nanoTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(start - lastFrame));
        lastFrame = start;
        if (launcher.isFinishing()) {
            throw new IllegalStateException("the game exited (see the log above)");
        }
        device.playVideos();
        graphics.onDrawFrame(renderer.gl10);
        final long rest = 16_000_000L - (System.nanoTime() - start);
        if (rest > 0) {
            try {
                Thread.sleep(rest / 1_000_000L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Pause, stop and destroy as a phone does; libGDX waits for its GL thread, so frames go on meanwhile. */
    private void end(ActivityController<AndroidLauncher> controller) throws Exception {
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
