package com.garbeto.media.opengl;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Renders a 2D texture for an encoder that takes byte buffers and reads the result back: draw
 * fills the output (into a framebuffer of its own when enabled, otherwise onto the current
 * surface), with the paster on top, and readPixels copies it into pixelBuffer as RGBA rows, bottom
 * row first as glReadPixels gives them. initialize, draw and readPixels need the GL context
 * current.
 */
public final class FallbackRenderer {
    /**
     * Left-top, left-bottom, right-top, right-bottom.
     */
    private static final float[] POSITIONS = {-1f, 1f, -1f, -1f, 1f, 1f, 1f, -1f};
    private static final float[] TEX_COORDS = {0f, 1f, 0f, 0f, 1f, 1f, 1f, 0f};

    /**
     * Draw into an own framebuffer (texture) rather than onto the current surface.
     */
    public boolean enabled;
    /**
     * Front-camera mirroring: flips the picture horizontally, as flipX does.
     */
    public boolean mirrored;
    public boolean flipX;
    public boolean flipY;
    /**
     * When set, RenderStage.release also calls releaseFallback.
     */
    public boolean releaseOnCleanup;
    /**
     * Vertex buffers: positions and texture coordinates; null once deleted.
     */
    public int[] bufferIds;
    public int framebufferId = -1;
    /**
     * Colour texture of the own framebuffer, -1 when there is none.
     */
    public int texture = -1;
    public int program = -1;
    public int inputTexture = -1;
    public int outputWidth;
    public int outputHeight;
    /**
     * outputWidth * outputHeight * 4 bytes of RGBA after readPixels.
     */
    public ByteBuffer pixelBuffer;
    /**
     * Drawn over the picture; made from the bitmap given to the constructor when none is set.
     */
    public BitmapDrawer paster;

    private Bitmap overlayBitmap;
    private int inputWidth;
    private int inputHeight;
    private int[] viewport;
    private int positionLocation;
    private int texCoordLocation;
    private int mvpMatrixLocation;
    private int textureLocation;
    private final float[] mvpMatrix = new float[16];

    private static final String VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec2 inputTextureCoordinate;\n"
            + "uniform mat4 uPosMtx;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "  gl_Position = uPosMtx * position;\n"
            + "  textureCoordinate = inputTextureCoordinate;\n"
            + "}";
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D sTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, textureCoordinate);\n"
            + "}";

    public FallbackRenderer() {
    }

    public FallbackRenderer(Bitmap watermark) {
        this.overlayBitmap = watermark;
    }

    public FallbackRenderer(int texture, Bitmap overlay) {
        this.inputTexture = texture;
        this.overlayBitmap = overlay;
    }

    public void setInputSize(int width, int height) {
        inputWidth = width;
        inputHeight = height;
    }

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void setViewport(int x, int y, int width, int height) {
        viewport = new int[]{x, y, width, height};
    }

    public void initialize() {
        program = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        if (program > 0) {
            positionLocation = GLES20.glGetAttribLocation(program, "position");
            texCoordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
            mvpMatrixLocation = GLES20.glGetUniformLocation(program, "uPosMtx");
            textureLocation = GLES20.glGetUniformLocation(program, "sTexture");
        }
        bufferIds = new int[2];
        GLES20.glGenBuffers(2, bufferIds, 0);
        uploadBuffer(bufferIds[0], POSITIONS);
        uploadBuffer(bufferIds[1], TEX_COORDS);
        if (enabled) {
            int[] ids = new int[1];
            GLES20.glGenFramebuffers(1, ids, 0);
            framebufferId = ids[0];
            GLES20.glGenTextures(1, ids, 0);
            texture = ids[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, outputWidth, outputHeight, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
        if (paster == null && overlayBitmap != null) {
            paster = new BitmapDrawer();
            paster.setBitmap(overlayBitmap, false);
            paster.setViewSize(outputWidth, outputHeight);
        }
        if (paster != null) {
            paster.initialize();
        }
        pixelBuffer = ByteBuffer.allocateDirect(outputWidth * outputHeight * 4).order(ByteOrder.nativeOrder());
    }

    private static void uploadBuffer(int id, float[] values) {
        FloatBuffer data = GlUtil.floatBuffer(values);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, id);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, values.length * 4, data, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    /**
     * Draws inputTexture scaled to fill the output (cropping what overflows), flipped as set.
     */
    public void draw() {
        if (program <= 0 || bufferIds == null) {
            return;
        }
        if (enabled && framebufferId != -1) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, texture, 0);
        }
        System.arraycopy(MatrixUtils.identityMatrix(), 0, mvpMatrix, 0, 16);
        MatrixUtils.computeFitMatrix(mvpMatrix, 1, inputWidth, inputHeight, outputWidth, outputHeight);
        MatrixUtils.flipMatrix(mvpMatrix, flipX ^ mirrored, flipY);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (viewport != null) {
            GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        } else {
            GLES20.glViewport(0, 0, outputWidth, outputHeight);
        }
        GLES20.glUseProgram(program);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferIds[0]);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 8, 0);
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferIds[1]);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, 0);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexture);
        GLES20.glUniform1i(textureLocation, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        if (paster != null) {
            paster.setViewSize(outputWidth, outputHeight);
            paster.draw();
        }
    }

    /**
     * Reads what draw produced into pixelBuffer. False before initialize.
     */
    public boolean readPixels() {
        if (pixelBuffer == null || outputWidth <= 0 || outputHeight <= 0) {
            return false;
        }
        pixelBuffer.clear();
        GLES20.glReadPixels(0, 0, outputWidth, outputHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
        pixelBuffer.rewind();
        if (enabled && framebufferId != -1) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        return true;
    }

    /**
     * Deletes every GL object of this renderer and the paster's texture, and drops the pixels.
     */
    public void releaseFallback() {
        if (bufferIds != null) {
            GLES20.glDeleteBuffers(2, bufferIds, 0);
            bufferIds = null;
        }
        if (framebufferId != -1) {
            GLES20.glDeleteFramebuffers(1, new int[]{framebufferId}, 0);
            framebufferId = -1;
        }
        if (texture != -1) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            texture = -1;
        }
        if (program != -1) {
            GLES20.glDeleteProgram(program);
            program = -1;
        }
        if (paster != null && paster.texture != -1) {
            GLES20.glDeleteTextures(1, new int[]{paster.texture}, 0);
            paster.texture = -1;
        }
        pixelBuffer = null;
    }
}
