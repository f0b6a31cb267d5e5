package com.garbeto.media.video;

import android.opengl.GLES20;

import com.garbeto.media.opengl.GlUtil;

/**
 * A framebuffer with two color textures of width x height. bindTarget renders into the current
 * texture; swap makes the other one current, so a filter can read the texture the previous
 * filter wrote. Needs the GL context that created it.
 */
public final class PingPongFramebuffer {
    public final int width;
    public final int height;
    private final int[] framebuffer = new int[1];
    private final int[] textures = new int[2];
    private int current;

    public PingPongFramebuffer(int width, int height) {
        this.width = width;
        this.height = height;
        GLES20.glGenFramebuffers(1, framebuffer, 0);
        for (int i = 0; i < textures.length; i++) {
            textures[i] = GlUtil.createTexture(width, height);
        }
    }

    public void bindTarget() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textures[current], 0);
    }

    public void unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void swap() {
        current ^= 1;
    }

    public int currentTexture() {
        return textures[current];
    }

    public void release() {
        GLES20.glDeleteFramebuffers(1, framebuffer, 0);
        GLES20.glDeleteTextures(2, textures, 0);
    }
}
