package com.garbeto.media.video;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Build;

import com.garbeto.media.opengl.BitmapDrawer;
import com.garbeto.media.opengl.ShaderFilter;

/**
 * Draws each frame for a VideoEncoder2, then restores the EGL surfaces and context that were
 * current before.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public final class RecorderRenderer extends TransformRenderer {
    BitmapDrawer paster;
    private VideoEncoder2 encoder;

    public RecorderRenderer(ShaderFilter filter, VideoEncoder2 encoder) {
        super(filter);
        this.encoder = encoder;
    }

    private EGLDisplay eglDisplay = null;
    private EGLSurface drawSurface = null;
    private EGLSurface readSurface = null;
    private EGLContext eglContext = null;
    @Override
    public final void draw(int texture) {
        // Remember the current EGL state so it can be restored after drawing into the encoder surface
        this.eglDisplay = EGL14.eglGetCurrentDisplay();
        this.drawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        this.readSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        this.eglContext = EGL14.eglGetCurrentContext();
        // The first call starts the codec and its drain thread and initializes the paster once.
        // drawFrame makes the encoder surface current before drawing on every call, and
        // encodeFrame sends what was drawn to the encoder.
        if (this.encoder.start()) {
            this.encoder.drainThread.start();
            this.encoder.drawFrame();
            if (this.paster != null) {
                this.paster.initialize();
            }
        } else {
            this.encoder.drawFrame();
        }
        super.draw(texture);
        if (this.paster != null) {
            this.paster.draw();
        }
        this.encoder.encodeFrame();

        // Restoring the saved state returns the original surfaces to this thread. Failure throws,
        // because later drawing would target the wrong surface.
        if (!EGL14.eglMakeCurrent(this.eglDisplay, this.drawSurface, this.readSurface, this.eglContext)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

}
