package com.garbeto.media.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.garbeto.media.video.PingPongFramebuffer;

/**
 * Colour filter through a 512 x 512 lookup table (an 8 x 8 grid of 64 x 64 tiles, blue picking
 * the tile), mixed with the input by intensity. Set lookupBitmap on the GL thread; process uploads
 * it and turns lookupEnabled on, and a null bitmap turns it off. Without a table the input texture
 * is passed through.
 */
public final class LookupFilter extends ShaderFilter {
    static final String VERTEX_SHADER = "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n\nuniform   mat4 uPosMtx;\nuniform   mat4 uTexMtx;\nvarying   vec2 textureCoordinate;\nvoid main() {\n  gl_Position = uPosMtx * position;\n  textureCoordinate   = (uTexMtx * inputTextureCoordinate).xy;\n}";
    static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D sTexture;\n"
            + "uniform sampler2D lookupTexture;\n"
            + "uniform float intensity;\n"
            + "void main() {\n"
            + "  vec4 color = texture2D(sTexture, textureCoordinate);\n"
            + "  float blue = color.b * 63.0;\n"
            + "  vec2 quad1;\n"
            + "  quad1.y = floor(floor(blue) / 8.0);\n"
            + "  quad1.x = floor(blue) - quad1.y * 8.0;\n"
            + "  vec2 quad2;\n"
            + "  quad2.y = floor(ceil(blue) / 8.0);\n"
            + "  quad2.x = ceil(blue) - quad2.y * 8.0;\n"
            + "  vec2 pos1 = quad1 * 0.125 + 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;\n"
            + "  vec2 pos2 = quad2 * 0.125 + 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;\n"
            + "  vec4 lut = mix(texture2D(lookupTexture, pos1), texture2D(lookupTexture, pos2), fract(blue));\n"
            + "  gl_FragColor = vec4(mix(color.rgb, lut.rgb, intensity), color.a);\n"
            + "}";

    public Bitmap lookupBitmap;
    public boolean lookupEnabled;
    public float intensity = 1.0f;

    private Bitmap uploadedBitmap;
    private int lookupTexture = -1;
    private int lookupLocation = -1;
    private int intensityLocation = -1;

    public LookupFilter(Context context) {
        super(false, VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        if (program > 0) {
            lookupLocation = GLES20.glGetUniformLocation(program, "lookupTexture");
            intensityLocation = GLES20.glGetUniformLocation(program, "intensity");
        }
    }

    @Override
    public int process(boolean needSwap, PingPongFramebuffer framebuffer, int inputTexture) {
        if (lookupBitmap != uploadedBitmap) {
            uploadedBitmap = lookupBitmap;
            lookupTexture = uploadLookup(uploadedBitmap, lookupTexture);
            lookupEnabled = lookupTexture != -1;
        }
        if (!lookupEnabled || lookupTexture == -1 || program <= 0) {
            return inputTexture;
        }
        return super.process(needSwap, framebuffer, inputTexture);
    }

    @Override
    protected void bindTexture(int inputTexture) {
        super.bindTexture(inputTexture);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTexture);
        GLES20.glUniform1i(lookupLocation, 1);
        GLES20.glUniform1f(intensityLocation, intensity);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    /**
     * Puts bitmap into texture (made when -1) and returns it; a null or recycled bitmap deletes
     * the texture and gives -1.
     */
    static int uploadLookup(Bitmap bitmap, int texture) {
        if (bitmap == null || bitmap.isRecycled()) {
            if (texture != -1) {
                GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            }
            return -1;
        }
        return GlUtil.uploadBitmap(bitmap, texture);
    }
}
