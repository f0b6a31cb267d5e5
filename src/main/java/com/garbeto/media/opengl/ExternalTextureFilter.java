package com.garbeto.media.opengl;

import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * Copies an external (OES) texture, such as a decoder's SurfaceTexture, into a 2D texture of its
 * own, outputTextures[0], applying the SurfaceTexture transform and an optional rotation.
 * initialize, draw and release need the GL context current.
 */
public final class ExternalTextureFilter {
    /**
     * outputTextures[0] is the 2D texture drawn into; it exists after initialize.
     */
    public final int[] outputTextures = {-1};
    /**
     * Rotation of the picture in degrees, counter-clockwise.
     */
    public int rotation;

    private int inputTexture = -1;
    private int width;
    private int height;
    private final int[] framebuffer = {-1};
    private ShaderFilter filter;
    private final float[] mvpMatrix = new float[16];

    public ExternalTextureFilter() {
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setInputTexture(int texture) {
        this.inputTexture = texture;
    }

    public void initialize() {
        filter = ShaderFilter.createExternalFilter();
        filter.onInit();
        GLES20.glGenFramebuffers(1, framebuffer, 0);
        outputTextures[0] = GlUtil.createTexture(width, height);
    }

    /**
     * Renders the latched frame into outputTextures[0]; stMatrix is the SurfaceTexture transform.
     */
    public void draw(float[] stMatrix) {
        if (filter == null) {
            return;
        }
        System.arraycopy(stMatrix, 0, filter.texMatrix, 0, 16);
        Matrix.setRotateM(mvpMatrix, 0, rotation, 0f, 0f, 1f);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, outputTextures[0], 0);
        filter.draw(width, height, inputTexture, mvpMatrix);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void release() {
        if (filter != null) {
            filter.release();
            filter = null;
        }
        if (framebuffer[0] != -1) {
            GLES20.glDeleteFramebuffers(1, framebuffer, 0);
            framebuffer[0] = -1;
        }
        if (outputTextures[0] != -1) {
            GLES20.glDeleteTextures(1, outputTextures, 0);
            outputTextures[0] = -1;
        }
    }
}
