/*
 * Stand-in for Android's com.google.android.gles_jni.EGLContextImpl (host part of the start under Robolectric):
 * the EGL10 constants build one of these; the real one creates a native GLImpl, which Robolectric lacks.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    final long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        // Android's returns its GLImpl; this gives null.
        return null;
    }
}
