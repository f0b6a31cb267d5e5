package com.garbeto.media.opengl;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

/**
 * An external (OES) texture with a SurfaceTexture and a Surface on it, for a decoder or player to
 * render into. Create it with the GL context current that will latch the frames.
 */
public final class SurfaceTextureHolder {
    public final int textureId;
    public final Surface surface;
    private final SurfaceTexture surfaceTexture;

    public SurfaceTextureHolder() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GlUtil.setTextureParams(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        surfaceTexture = new SurfaceTexture(textureId);
        surface = new Surface(surfaceTexture);
    }

    public void setFrameListener(SurfaceTexture.OnFrameAvailableListener listener) {
        surfaceTexture.setOnFrameAvailableListener(listener);
    }

    /**
     * Latches the newest frame into the texture and writes its transform to matrix.
     */
    public void updateTexImage(float[] matrix) {
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(matrix);
    }

    public void getTransformMatrix(float[] matrix) {
        surfaceTexture.getTransformMatrix(matrix);
    }

    /**
     * Releases the Surface, the SurfaceTexture and the texture. Call it with the same GL context
     * current that created this holder.
     */
    public void release() {
        surface.release();
        surfaceTexture.release();
        GLES20.glDeleteTextures(1, new int[] {textureId}, 0);
    }
}
