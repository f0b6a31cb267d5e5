package com.garbeto.media.opengl;

import android.opengl.GLES20;

import java.util.LinkedList;

/**
 * Copies each frame of an external (OES) texture into a 2D texture of its own, so frames can be
 * kept and drawn later (the reverse player and transcoder queue them). Textures come from
 * freeTextures when a user has handed one back, otherwise a new one is made; a caller that keeps
 * or deletes the textures itself never hands them back. Lock freeTextures to change it.
 */
public final class TextureFilter {
    public int inputTextureId = -1;
    public final LinkedList<Integer> freeTextures = new LinkedList<>();

    private int width;
    private int height;
    private final int[] framebuffer = {-1};
    private ShaderFilter filter;
    private final float[] mvpMatrix = MatrixUtils.identityMatrix();

    public TextureFilter() {
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Renders the latched frame with the SurfaceTexture transform stMatrix and returns the texture
     * it went into. Needs the GL context current.
     */
    public int drawToTexture(float[] stMatrix) {
        if (filter == null) {
            filter = ShaderFilter.createExternalFilter();
            filter.onInit();
            GLES20.glGenFramebuffers(1, framebuffer, 0);
        }
        Integer free;
        synchronized (freeTextures) {
            free = freeTextures.poll();
        }
        int texture = free != null ? free : GlUtil.createTexture(width, height);
        System.arraycopy(stMatrix, 0, filter.texMatrix, 0, 16);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture, 0);
        filter.draw(width, height, inputTextureId, mvpMatrix);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return texture;
    }

    /**
     * Deletes the program, the framebuffer and the textures in freeTextures. Needs the GL context
     * current.
     */
    public void release() {
        synchronized (freeTextures) {
            for (Integer texture : freeTextures) {
                GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            }
            freeTextures.clear();
        }
        if (framebuffer[0] != -1) {
            GLES20.glDeleteFramebuffers(1, framebuffer, 0);
            framebuffer[0] = -1;
        }
        if (filter != null) {
            filter.release();
            filter = null;
        }
    }
}
