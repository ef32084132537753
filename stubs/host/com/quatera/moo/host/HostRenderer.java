/*
 * Stand-in for the phone's GPU (host part of the start under Robolectric): a hidden GLFW window under Xvfb with
 * Mesa gives a real GL context; libGDX's AndroidGraphics draws through gdx-backend-lwjgl3's GL20, so frames have
 * real pixels and can be saved as screenshots.
 */
package com.quatera.moo.host;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;

final class HostRenderer {
    /** GLFW starts once for the JVM: starting it again after a terminate crashed the run now and then. */
    private static boolean glfwStarted;
    final int width;
    final int height;
    private final long window;
    final GL20 gl20;
    /** GL10 as libGDX's AndroidGraphics sees it: each call that GL20 also has goes to the real GL. */
    final GL10 gl10;

    HostRenderer(int width, int height) throws Exception {
        this.width = width;
        this.height = height;
        if (!glfwStarted && !GLFW.glfwInit()) {
            throw new IllegalStateException("GLFW can't start: is the run under xvfb-run?");
        }
        glfwStarted = true;
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        window = GLFW.glfwCreateWindow(width, height, "moo", 0, 0);
        if (window == 0) {
            throw new IllegalStateException("no GL window");
        }
        makeCurrent();
        final Constructor<?> ctor = Class.forName("com.badlogic.gdx.backends.lwjgl3.Lwjgl3GL20").getDeclaredConstructor();
        ctor.setAccessible(true);
        gl20 = (GL20) ctor.newInstance();
        // GL10 calls that have no GL20 method of the same signature, such as the fixed-function
        // matrix calls, throw here instead of reaching GL.
        gl10 = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> GL20.class.getMethod(method.getName(), method.getParameterTypes()).invoke(gl20, args));
    }

    void makeCurrent() {
        GLFW.glfwMakeContextCurrent(window);
        GL.createCapabilities();
    }

    void release() {
        GLFW.glfwMakeContextCurrent(0);
    }

    void screenshot(File file) {
        final byte[] pixels = ScreenUtils.getFrameBufferPixels(0, 0, width, height, true);
        final Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        // Alpha is forced to 255 in every pixel, so screenshots come out opaque whatever the frame
        // buffer holds.
        for (int i = 3; i < pixels.length; i += 4) {
            pixels[i] = (byte) 255;
        }
        BufferUtils.copy(pixels, 0, pixmap.getPixels(), pixels.length);
        file.getParentFile().mkdirs();
        PixmapIO.writePNG(new FileHandle(file), pixmap);
        pixmap.dispose();
    }

    void close() {
        GLFW.glfwDestroyWindow(window);
    }
}
