package com.garbeto.media.shortvideo.cover.shower;

import android.opengl.GLES20;

import com.garbeto.media.opengl.ExternalTextureFilter;
import com.garbeto.media.opengl.GlUtil;
import com.garbeto.media.opengl.MatrixUtils;

import java.nio.FloatBuffer;

/**
 * GL state of CoverRenderer's screen pass: the program that draws the decoded frame (already
 * copied to a 2D texture by drawer) with the filter bitmap of the cover view applied as a colour
 * lookup table. The "mask" texture is that table; the flag says whether one was uploaded. The
 * frame is transformed by drawer already, so the program has no st matrix and
 * stMatrixLocation is -1. Construct it on the GL thread.
 */
final class RenderState {
    private static final String VERTEX_SHADER = "attribute vec4 aPosition;\n"
            + "attribute vec2 aTextureCoord;\n"
            + "uniform mat4 uMVPMatrix;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "  gl_Position = uMVPMatrix * aPosition;\n"
            + "  vTextureCoord = aTextureCoord;\n"
            + "}";
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform sampler2D sTexture;\n"
            + "uniform sampler2D sMaskTexture;\n"
            + "uniform int uMaskFlag;\n"
            + "void main() {\n"
            + "  vec4 color = texture2D(sTexture, vTextureCoord);\n"
            + "  if (uMaskFlag == 0) {\n"
            + "    gl_FragColor = color;\n"
            + "    return;\n"
            + "  }\n"
            + "  float blue = color.b * 63.0;\n"
            + "  vec2 quad1;\n"
            + "  quad1.y = floor(floor(blue) / 8.0);\n"
            + "  quad1.x = floor(blue) - quad1.y * 8.0;\n"
            + "  vec2 quad2;\n"
            + "  quad2.y = floor(ceil(blue) / 8.0);\n"
            + "  quad2.x = ceil(blue) - quad2.y * 8.0;\n"
            + "  vec2 pos1 = quad1 * 0.125 + 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;\n"
            + "  vec2 pos2 = quad2 * 0.125 + 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;\n"
            + "  vec4 lut = mix(texture2D(sMaskTexture, pos1), texture2D(sMaskTexture, pos2), fract(blue));\n"
            + "  gl_FragColor = vec4(lut.rgb, color.a);\n"
            + "}";

    int width = -1;
    int height = -1;
    int cameraTextureId = -1;
    int maskTextureId = -1;
    ExternalTextureFilter drawer;
    int program;
    int positionLocation;
    int texCoordLocation;
    int mvpMatrixLocation;
    int stMatrixLocation;
    int samplerLocation;
    int maskSamplerLocation;
    int maskFlagLocation;
    final float[] mvpMatrix = MatrixUtils.identityMatrix();
    /**
     * Triangle strip, x, y, z per vertex.
     */
    final FloatBuffer vertexBuffer = GlUtil.floatBuffer(new float[]{-1f, -1f, 0f, 1f, -1f, 0f, -1f, 1f, 0f, 1f, 1f, 0f});
    /**
     * u, v per vertex, in the order of vertexBuffer.
     */
    final FloatBuffer texCoordBuffer = GlUtil.floatBuffer(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});

    RenderState() {
        program = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordLocation = GLES20.glGetAttribLocation(program, "aTextureCoord");
        mvpMatrixLocation = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        stMatrixLocation = GLES20.glGetUniformLocation(program, "uSTMatrix");
        samplerLocation = GLES20.glGetUniformLocation(program, "sTexture");
        maskSamplerLocation = GLES20.glGetUniformLocation(program, "sMaskTexture");
        maskFlagLocation = GLES20.glGetUniformLocation(program, "uMaskFlag");
    }

}
