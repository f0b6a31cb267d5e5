/*
 * Owns an EGL display and one OpenGL ES 2 or 3 context on an 8-bit RGB recordable config, and
 * creates, binds, swaps and destroys window surfaces for it. Construction does all setup and
 * throws RuntimeException on any failure, so an instance is usable once it exists. A surface must
 * be made current before GL calls, and release tears down context and display.
 */
package com.garbeto.media.opengl;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.os.Build;
import android.view.Surface;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class EglCore {
    /**
     * All three are set by init; configs holds the single chosen config reused for every window
     * surface.
     */
    private EGLDisplay display = null;
    private EGLContext context = null;
    private EGLConfig[] configs = null;

    public EglCore() {
        init(2);
    }

    public EglCore(int version) {
        init(version);
    }

    private void init(int version) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        } else {
            int[] eglVersion = new int[2];
            // eglVersion receives the major version at index 0 and the minor at index 1; on
            // failure display is cleared before throwing.
            if (!EGL14.eglInitialize(display, eglVersion, 0, eglVersion, 1)) {
                display = null;
                throw new RuntimeException("unable to initialize EGL14");
            } else {
                // EGL_RECORDABLE_ANDROID asks for a config whose surfaces can feed a video
                // encoder; version 3 requests the ES3 renderable bit, any other value ES2.
                int[] attrs = new int[]{
                        EGL14.EGL_RED_SIZE, 8,
                        EGL14.EGL_GREEN_SIZE, 8,
                        EGL14.EGL_BLUE_SIZE, 8,
                        EGL14.EGL_RENDERABLE_TYPE, version == 3 ? EGLExt.EGL_OPENGL_ES3_BIT_KHR : EGL14.EGL_OPENGL_ES2_BIT,
                        EGLExt.EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
                configs = new EGLConfig[1];
                int[] numConfigs = new int[1];
                if (EGL14.eglChooseConfig(display, attrs, 0, configs, 0, configs.length, numConfigs, 0)) {
                    int[] ctxAttrs = new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, version, EGL14.EGL_NONE};
                    // Shares objects with whatever context is current on the calling thread, or
                    // with none if no context is current.
                    context = EGL14.eglCreateContext(display, configs[0], EGL14.eglGetCurrentContext(), ctxAttrs, 0);
                    GlUtil.checkEglError("eglCreateContext");
                    if (context == null) {
                        throw new RuntimeException("null context");
                    }
                } else {
                    throw new RuntimeException("unable to find RGB888+recordable ES2 EGL config");
                }
            }
        }
    }

    public final EGLSurface createWindowSurface(Surface surface) {
        int[] surfaceAttrs = new int[]{EGL14.EGL_NONE};
        // Uses the same config as the context, so the surface is compatible with it in
        // makeCurrent.
        EGLSurface eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], surface, surfaceAttrs, 0);
        GlUtil.checkEglError("eglCreateWindowSurface");
        if (eglSurface == null) {
            throw new RuntimeException("surface was null");
        } else {
            return eglSurface;
        }
    }

    public final void destroySurface(EGLSurface eglSurface) {
        EGL14.eglDestroySurface(display, eglSurface);
    }

    public final void makeCurrent(EGLSurface eglSurface) {
        // Binds the surface for both drawing and reading on the calling thread.
        if (!EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    public final boolean swapBuffers(EGLSurface eglSurface) {
        return EGL14.eglSwapBuffers(display, eglSurface);
    }

    public final void setPresentationTime(EGLSurface eglSurface, long nsecs) {
        // Sets the timestamp in nanoseconds that the next swap hands to the surface's consumer.
        EGLExt.eglPresentationTimeANDROID(display, eglSurface, nsecs);
    }

    public final void makeNothingCurrent() {
        // Detaches the context from this thread, which EGL requires before another thread can make
        // it current.
        if (!EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    public final void release() {
        // Context first, then the thread's binding, then the display; afterwards the fields are
        // null and the instance must not be used.
        EGL14.eglDestroyContext(display, context);
        EGL14.eglReleaseThread();
        EGL14.eglTerminate(display);
        display = null;
        context = null;
    }
}
