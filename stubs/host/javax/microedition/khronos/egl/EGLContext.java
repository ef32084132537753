/*
 * Stand-in for Android's javax.microedition.khronos.egl.EGLContext (host part of the start under Robolectric).
 * Robolectric has no EGL natives; libGDX's AndroidGraphics probes EGL before it draws. This EGL answers one
 * config and success for every call; the real drawing goes through the renderer stand-in (HostRenderer).
 * It comes before android-all on the test class path.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[] {EGL10.class}, (proxy, method, args) -> {
                if (method.getName().equals("eglChooseConfig") && args[4] instanceof int[]) {
                    ((int[]) args[4])[0] = 1;
                }
                final Class<?> type = method.getReturnType();
                if (type == boolean.class) {
                    return true;
                }
                if (type == int.class) {
                    return EGL10.EGL_SUCCESS;
                }
                // Displays, contexts and surfaces come back null and the chosen configs array
                // stays unfilled, where real EGL returns actual objects.
                return null;
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
