/*
 * Draws one textured full-screen quad with a shader program, either to the current target or into
 * a PingPongFramebuffer, and serves as the base for the beauty passes. A filter holds its shader
 * sources until onInit compiles them on the GL thread; process or draw then bind the program, the
 * quad vertices, the matrices and the input texture. Subclasses change sampling by overriding
 * bindTexture and onInit. Every filter points at the same static vertex buffer and repositions it
 * before each use.
 */
package com.garbeto.media.opengl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Build;

import com.garbeto.media.video.PingPongFramebuffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ShaderFilter {
    /** Interleaved quad: x, y, z position followed by u, v texture coordinates. */
    public static Buffer vertexBuffer = ByteBuffer.allocateDirect(80).order(ByteOrder.nativeOrder()).asFloatBuffer().put(new float[]{-1.0F, 1.0F, 0.0F, 0.0F, 1.0F, -1.0F, -1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 0.0F, 1.0F, 1.0F, 1.0F, -1.0F, 0.0F, 1.0F, 0.0F}).position(0);
    /**
     * -1 until onInit, 0 if linking failed, otherwise the program id; subclasses test program > 0
     * before drawing.
     */
    protected int program = -1;
    protected int positionLocation = -1;
    protected int texCoordLocation = -1;
    /**
     * Uniform locations stay -1 when the shader lacks the uniform, and the matching upload is then
     * skipped.
     */
    private int mvpMatrixLocation = -1;
    private int texMatrixLocation = -1;
    protected int textureLocation = -1;
    private boolean isExternalTexture = false;
    /**
     * Texture matrix uploaded on every draw; mvpMatrix is the default used by process, while draw
     * takes its own.
     */
    public float[] texMatrix = MatrixUtils.identityMatrix();
    public float[] mvpMatrix = MatrixUtils.identityMatrix();
    /**
     * Shared with every other filter, so each draw sets its position before handing it to GL.
     */
    protected Buffer vertices = vertexBuffer;
    private String vertexShaderSource;
    private String fragmentShaderSource;

    protected ShaderFilter(boolean isExternalTexture, String vertexShader, String fragmentShader) {
        this.isExternalTexture = isExternalTexture;
        this.vertexShaderSource = vertexShader;
        this.fragmentShaderSource = fragmentShader;
    }

    /**
     * Samples an external OES texture; both factory filters write alpha 1.0, dropping the source
     * alpha.
     */
    public static ShaderFilter createExternalFilter() {
        String vertexShader = "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n\nuniform   mat4 uPosMtx;\nuniform   mat4 uTexMtx;\nvarying   vec2 textureCoordinate;\nvoid main() {\n  gl_Position = uPosMtx * position;\n  textureCoordinate   = (uTexMtx * inputTextureCoordinate).xy;\n}";
        String fragmentShader = "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nvarying vec2 textureCoordinate;\nuniform samplerExternalOES sTexture;\nvoid main() {\n    vec4 tc = texture2D(sTexture, textureCoordinate);\n    gl_FragColor = vec4(tc.r, tc.g, tc.b, 1.0);\n}";
        return new ShaderFilter(true, vertexShader, fragmentShader);
    }

    public static ShaderFilter createDefaultFilter() {
        String vertexShader = "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n\nuniform   mat4 uPosMtx;\nuniform   mat4 uTexMtx;\nvarying   vec2 textureCoordinate;\nvoid main() {\n  gl_Position = uPosMtx * position;\n  textureCoordinate   = (uTexMtx * inputTextureCoordinate).xy;\n}";
        String fragmentShader = "precision mediump float;\nvarying vec2 textureCoordinate;\nuniform sampler2D sTexture;\nvoid main() {\n    vec4 tc = texture2D(sTexture, textureCoordinate);\n    gl_FragColor = vec4(tc.r, tc.g, tc.b, 1.0);\n}";
        return new ShaderFilter(false, vertexShader, fragmentShader);
    }

    /**
     * Needs a current GL context; the attribute and uniform names read here are the ones any
     * shader source must use to be driven by drawWithViewport.
     */
    public void onInit() {
        this.program = GlUtil.createProgram(this.vertexShaderSource, this.fragmentShaderSource);
        if (this.program > 0) {
            this.positionLocation = GLES20.glGetAttribLocation(this.program, "position");
            this.texCoordLocation = GLES20.glGetAttribLocation(this.program, "inputTextureCoordinate");
            this.mvpMatrixLocation = GLES20.glGetUniformLocation(this.program, "uPosMtx");
            this.texMatrixLocation = GLES20.glGetUniformLocation(this.program, "uTexMtx");
            this.textureLocation = GLES20.glGetUniformLocation(this.program, "sTexture");
        }

    }

    public final void draw(int width, int height, int inputTexture, float[] mvpMatrix) {
        drawWithViewport(width, height, inputTexture, mvpMatrix, null);
    }

    private void drawWithViewport(int width, int height, int inputTexture, float[] mvpMatrix, int[] viewport) {
        // A viewport with at least four entries (x, y, width, height) overrides the full-size
        // default.
        if (viewport != null && viewport.length >= 4) {
            GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        } else {
            GLES20.glViewport(0, 0, width, height);
        }

        GLES20.glUseProgram(this.program);
        GLES20.glEnableVertexAttribArray(this.positionLocation);
        // Position at 0 for x, y, z and at 3 for u, v, both with a 20-byte stride of five floats;
        // GL reads the buffer from its current position.
        this.vertices.position(0);
        GLES20.glVertexAttribPointer(this.positionLocation, 3, GLES20.GL_FLOAT, false, 20, this.vertices);
        GLES20.glEnableVertexAttribArray(this.texCoordLocation);
        this.vertices.position(3);
        GLES20.glVertexAttribPointer(this.texCoordLocation, 2, GLES20.GL_FLOAT, false, 20, this.vertices);
        if (this.texMatrixLocation >= 0) {
            GLES20.glUniformMatrix4fv(this.texMatrixLocation, 1, false, this.texMatrix, 0);
        }

        if (this.mvpMatrixLocation >= 0) {
            GLES20.glUniformMatrix4fv(this.mvpMatrixLocation, 1, false, mvpMatrix, 0);
        }

        // Subclasses hook in here to bind extra textures after unit 0.
        this.bindTexture(inputTexture);
        // Four vertices drawn as a triangle strip cover the quad with two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(this.positionLocation);
        GLES20.glDisableVertexAttribArray(this.texCoordLocation);
    }

    public int process(boolean needSwap, PingPongFramebuffer framebuffer, int inputTexture) {
        return processWithMatrices(needSwap, framebuffer, inputTexture, this.mvpMatrix, null);
    }

    /**
     * Returns -1 for a null framebuffer; otherwise swaps first when needSwap is set, draws into it
     * and returns its current texture.
     */
    public final int processWithMatrices(boolean needSwap, PingPongFramebuffer framebuffer, int inputTexture, float[] mvpMatrix,int[] viewport) {
        if (framebuffer == null) {
            return -1;
        } else {
            if (needSwap) {
                framebuffer.swap();
            }

            framebuffer.bindTarget();
            this.drawWithViewport(framebuffer.width, framebuffer.height, inputTexture, mvpMatrix, viewport);
            framebuffer.unbind();
            return framebuffer.currentTexture();
        }
    }

    public final void release() {
        // Deletes only the program; the stored sources are kept, so a later onInit compiles them
        // again.
        GLES20.glDeleteProgram(this.program);
    }

    protected void bindTexture(int inputTexture) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // The external OES target is used only for external filters on API 15 and above; the
        // sampler is then pointed at unit 0.
        if (this.isExternalTexture && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, inputTexture);
        } else {
            GLES20.glBindTexture('\u0de1', inputTexture);
        }

        GLES20.glUniform1i(this.textureLocation, 0);
    }
}
