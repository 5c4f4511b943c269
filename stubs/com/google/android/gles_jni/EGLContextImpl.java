// Stand-in for Android's com.google.android.gles_jni.EGLContextImpl (an EGL context backed by native
// GL). EGL10 builds EGL_NO_CONTEXT from it; this one holds no GL.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        // Always null here; Android's gives the GL object made with the context.
        return null;
    }
}
