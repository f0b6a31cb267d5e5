package com.garbeto.media.opengl;

/**
 * GL settings shared by the renderers and encoders: glesVersion is the client version of the EGL
 * contexts they create (2, the version RenderSurfaceView asks for).
 */
public final class GlConfig {

    private static final GlConfig sInstance = new GlConfig();

    public int glesVersion = 2;

    private GlConfig() {
    }

    public static GlConfig getInstance() {
        return sInstance;
    }
}
