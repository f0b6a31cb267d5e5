package com.garbeto.media.opengl;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Draws a bitmap (a paster or watermark with transparency) over the whole view, blended onto what
 * is already drawn. initialize and draw need the GL context that should own the texture.
 */
public final class BitmapDrawer {
    private static final String VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec2 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "  gl_Position = position;\n"
            + "  textureCoordinate = inputTextureCoordinate;\n"
            + "}";
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D sTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, textureCoordinate);\n"
            + "}";
    /**
     * Triangle strip left-bottom, right-bottom, left-top, right-top; the bitmap's first row is at
     * the top.
     */
    private static final float[] QUAD = {
            -1f, -1f, 0f, 1f,
            1f, -1f, 1f, 1f,
            -1f, 1f, 0f, 0f,
            1f, 1f, 1f, 0f};

    /**
     * GL texture of the bitmap, -1 when none.
     */
    public int texture = -1;
    /**
     * -1 before initialize and after release.
     */
    public int program = -1;
    public boolean textureLoaded;

    private Bitmap bitmap;
    private boolean recycleAfterUpload;
    private int viewWidth;
    private int viewHeight;
    private int positionLocation;
    private int texCoordLocation;
    private int textureLocation;
    private final FloatBuffer quad = GlUtil.floatBuffer(QUAD);

    public BitmapDrawer() {
    }

    /**
     * With recycleAfterUpload the bitmap is recycled once it is in a texture.
     */
    public void setBitmap(Bitmap bitmap, boolean recycleAfterUpload) {
        this.bitmap = bitmap;
        this.recycleAfterUpload = recycleAfterUpload;
        this.textureLoaded = false;
    }

    public void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    public void initialize() {
        if (program <= 0) {
            program = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
            if (program > 0) {
                positionLocation = GLES20.glGetAttribLocation(program, "position");
                texCoordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
                textureLocation = GLES20.glGetUniformLocation(program, "sTexture");
            }
        }
        loadTexture();
    }

    private void loadTexture() {
        if (bitmap == null || bitmap.isRecycled()) {
            textureLoaded = true;
            return;
        }
        texture = GlUtil.uploadBitmap(bitmap, texture);
        if (recycleAfterUpload) {
            bitmap.recycle();
            bitmap = null;
        }
        textureLoaded = true;
    }

    /**
     * Blends the bitmap over the current target. Android bitmaps are premultiplied, hence
     * ONE, ONE_MINUS_SRC_ALPHA.
     */
    public void draw() {
        if (!textureLoaded) {
            loadTexture();
        }
        if (program <= 0 || texture == -1) {
            return;
        }
        if (viewWidth > 0 && viewHeight > 0) {
            GLES20.glViewport(0, 0, viewWidth, viewHeight);
        }
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glUseProgram(program);
        quad.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(positionLocation);
        quad.position(2);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(textureLocation, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glDisable(GLES20.GL_BLEND);
    }
}
