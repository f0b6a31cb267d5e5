package com.garbeto.media.opengl;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Draws a 2D texture (textureId) onto the current EGL surface: fitted from the input size into
 * the output size, through an optional lookup-table filter, with an optional bitmap drawn over the
 * frame. init and draw need the GL context current.
 */
public final class FilterRenderer {
    /**
     * Left-top, left-bottom, right-top, right-bottom; texCoordBuffer uses the same order.
     */
    private static final float[] POSITIONS = {-1f, 1f, -1f, -1f, 1f, 1f, 1f, -1f};
    private static final float[] TEX_COORDS = {0f, 1f, 0f, 0f, 1f, 1f, 1f, 0f};

    public int textureId = -1;
    /**
     * Draws the picture upside down.
     */
    public boolean flipY;
    /**
     * Texture coordinates of the four corners (8 floats); replace it to draw a part of the input.
     */
    public FloatBuffer texCoordBuffer = GlUtil.floatBuffer(TEX_COORDS);

    private final FloatBuffer positionBuffer = GlUtil.floatBuffer(POSITIONS);
    private int inputWidth;
    private int inputHeight;
    private int outputWidth;
    private int outputHeight;
    private int[] viewport;
    private Bitmap filterBitmap;
    private boolean filterChanged;
    private int lookupTexture = -1;
    private BitmapDrawer overlay;
    private int program = -1;
    private int positionLocation;
    private int texCoordLocation;
    private int mvpMatrixLocation;
    private int texMatrixLocation;
    private int textureLocation;
    private int lookupLocation;
    private int intensityLocation;
    private final float[] mvpMatrix = MatrixUtils.identityMatrix();
    private final float[] texMatrix = MatrixUtils.identityMatrix();

    public FilterRenderer() {
    }


    public void setInputSize(int width, int height) {
        inputWidth = width;
        inputHeight = height;
    }

    /**
     * Size of the surface drawn onto.
     */
    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
        if (overlay != null) {
            overlay.setViewSize(width, height);
        }
    }

    /**
     * Draws into this part of the surface instead of all of it.
     */
    public void setViewport(int x, int y, int width, int height) {
        viewport = new int[]{x, y, width, height};
    }

    /**
     * Lookup table for the colour filter; null draws the colours unchanged.
     */
    public void setFilterBitmap(Bitmap bitmap) {
        filterBitmap = bitmap;
        filterChanged = true;
    }

    /**
     * Bitmap blended over the whole frame after the picture; null for none. Set it before init.
     */
    public void setOverlay(Bitmap bitmap) {
        if (bitmap == null) {
            overlay = null;
            return;
        }
        overlay = new BitmapDrawer();
        overlay.setBitmap(bitmap, false);
        overlay.setViewSize(outputWidth, outputHeight);
    }

    public void init() {
        program = GlUtil.createProgram(LookupFilter.VERTEX_SHADER, LookupFilter.FRAGMENT_SHADER);
        if (program > 0) {
            positionLocation = GLES20.glGetAttribLocation(program, "position");
            texCoordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
            mvpMatrixLocation = GLES20.glGetUniformLocation(program, "uPosMtx");
            texMatrixLocation = GLES20.glGetUniformLocation(program, "uTexMtx");
            textureLocation = GLES20.glGetUniformLocation(program, "sTexture");
            lookupLocation = GLES20.glGetUniformLocation(program, "lookupTexture");
            intensityLocation = GLES20.glGetUniformLocation(program, "intensity");
        }
        if (overlay != null) {
            overlay.initialize();
        }
        filterChanged = true;
    }

    public void draw() {
        if (program <= 0) {
            return;
        }
        if (filterChanged) {
            lookupTexture = LookupFilter.uploadLookup(filterBitmap, lookupTexture);
            filterChanged = false;
        }
        System.arraycopy(MatrixUtils.identityMatrix(), 0, mvpMatrix, 0, 16);
        MatrixUtils.computeFitMatrix(mvpMatrix, 2, inputWidth, inputHeight, outputWidth, outputHeight);
        MatrixUtils.flipMatrix(mvpMatrix, false, flipY);

        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (viewport != null) {
            GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        } else {
            GLES20.glViewport(0, 0, outputWidth, outputHeight);
        }
        GLES20.glUseProgram(program);
        positionBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 8, positionBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);
        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, texMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureLocation, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTexture == -1 ? 0 : lookupTexture);
        GLES20.glUniform1i(lookupLocation, 1);
        GLES20.glUniform1f(intensityLocation, lookupTexture == -1 ? 0f : 1f);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        if (overlay != null) {
            overlay.draw();
        }
    }
}
