/*
 * Smooths a frame on the GL thread: it blurs the input with a down-sampled two-pass Gaussian,
 * blends the blur with the original through a mix shader, then, when enableLookup is set, remaps
 * colours with a table loaded from lookup/vivid.png. The three helper filters are created and
 * compiled lazily on the first process call, so that call needs a current GL context, and the blur
 * filter is rebuilt whenever the frame size changes. Mix and lookup results land in the caller's
 * PingPongFramebuffer, while the blur keeps its own smaller one. If any helper program did not
 * link, process returns the input texture untouched.
 */
package com.garbeto.media.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.garbeto.media.codec.FileUtils;
import com.garbeto.media.video.PingPongFramebuffer;

import java.io.IOException;

public final class BeautyFilter extends ShaderFilter {
    /**
     * Application context, used to read shader and lookup assets when the helpers are created.
     */
    Context context;
    private GaussianBlurFilter blurFilter;
    private MixFilter mixFilter;
    /**
     * Frame size the current blurFilter was built for; a mismatch triggers a rebuild.
     */
    private int lastWidth;
    private int lastHeight;
    public LookupFilter lookupFilter;
    /**
     * Copied into lookupFilter.enabled when it is created, and checked on every process call to
     * decide whether the lookup pass runs.
     */
    public boolean enableLookup = true;

    public BeautyFilter(Context context) {
        super(false, FileUtils.readAssetText(context, "beauty/vertexshader.glsl"), FileUtils.readAssetText(context, "beauty/fragmentshader.glsl"));
        this.context = context.getApplicationContext();
    }

    @Override
    public final void onInit() {
        super.onInit();
    }

    @Override
    public final int process(boolean needSwap, PingPongFramebuffer framebuffer, int inputTexture) {
        // Throws a RuntimeException if a GL error is already pending, so a failure from earlier
        // work surfaces before any helper is built.
        GlUtil.checkGlError("try start beauty");
        if (mixFilter == null) {
            mixFilter = new MixFilter();
            mixFilter.onInit();
        }
        if (lookupFilter == null) {
            lookupFilter = new LookupFilter();
            lookupFilter.enabled = enableLookup;
            lookupFilter.onInit();
        }

        // Rebuilds the blur on first use or when the frame size differs from the last one; the
        // previous blur program is deleted before a new one is compiled.
        if (lastWidth != framebuffer.width || lastHeight != framebuffer.height || blurFilter == null) {
            if (blurFilter != null) {
                blurFilter.release();
                blurFilter = null;
            }

            // Frames up to 540 wide get the gauss shaders with distance factor 4.746 and
            // down-sampling by 4; wider ones get gauss2 with 2.746 and 2. Example: a 720x1280
            // frame takes the second branch and blurs in a 360x640 buffer.
            if (framebuffer.width <= 540) {
                blurFilter = (new GaussianBlurFilter("beauty/gauss.vert", "beauty/gauss.frag")).setParams(4.746F, 4.0F);
            } else {
                blurFilter = (new GaussianBlurFilter("beauty/gauss2.vert", "beauty/gauss2.frag")).setParams(2.746F, 2.0F);
            }

            lastHeight = framebuffer.height;
            lastWidth = framebuffer.width;
            // Compiles the blur program now; its uniform locations are read only if linking
            // succeeded.
            blurFilter.onInit();
        }

        int targetId = inputTexture;
        // All three programs must have linked (program is -1 before onInit and 0 after a failed
        // link) before any pass runs.
        if (mixFilter.program > 0 && lookupFilter.program > 0 && blurFilter.program > 0) {
            // The blurred texture feeds both the mix pass and the lookup pass.
            int blurTexture = blurFilter.process(false, framebuffer, inputTexture);
            mixFilter.inputTexture = blurTexture;
            // Swaps the caller's framebuffer first, then draws inputTexture on unit 0 and the blur
            // on unit 1 through the mix shader.
            targetId = mixFilter.process(true, framebuffer, inputTexture);
            if (enableLookup) {
                lookupFilter.inputTexture = blurTexture;
                // Draws the mix result as sTexture, the blur as sTexture1 and the lookup table as
                // sTexture2, swapping the framebuffer again first.
                targetId = lookupFilter.process(true, framebuffer, targetId);
            }
        } else {
            // Reading the error clears the pending GL error flag, so the checkGlError at the top
            // of the next call does not throw for it.
            GLES20.glGetError();
        }

        // Either the last pass's output texture or, when the passes were skipped, the unchanged
        // input.
        return targetId;
    }
    /**
     * Separable Gaussian blur that renders into its own down-sampled PingPongFramebuffer, with
     * shaders read through the outer filter's context.
     */
    private final class GaussianBlurFilter extends ShaderFilter {
        private int texelWidthLocation;
        private int texelHeightLocation;
        private int distanceLocation;
        /**
         * Size of buffer, compared on each call so it is rebuilt only when the scaled size
         * changes.
         */
        private int scaledWidth;
        private int scaledHeight;
        private float distanceNormalizationFactor;
        /**
         * Divisor applied to the frame size to get the blur resolution; set through setParams
         * before process.
         */
        private float downSampleFactor;
        private PingPongFramebuffer buffer;

        protected GaussianBlurFilter(String vertexShader, String fragmentShader) {
            super(false, FileUtils.readAssetText(BeautyFilter.this.context, vertexShader), FileUtils.readAssetText(BeautyFilter.this.context, fragmentShader));
        }

        @Override
        public final void onInit() {
            super.onInit();
            if (program > 0) {
                texelWidthLocation = GLES20.glGetUniformLocation(program, "texelWidthOffset");
                texelHeightLocation = GLES20.glGetUniformLocation(program, "texelHeightOffset");
                distanceLocation = GLES20.glGetUniformLocation(program, "distanceNormalizationFactor");
            }
        }

        /**
         * Stores the distance factor sent to the shader and the down-sampling divisor, returning
         * this so it chains after the constructor.
         */
        public final GaussianBlurFilter setParams(float distanceNormalizationFactor, float downSampleFactor) {
            this.distanceNormalizationFactor = distanceNormalizationFactor;
            this.downSampleFactor = downSampleFactor;
            return this;
        }

        /** Two passes on a down-sampled buffer: horizontal first, then vertical. */
        @Override
        public final int process(boolean needSwap, PingPongFramebuffer framebuffer, int inputTexture) {
            // Truncating division, e.g. a 1080x1920 frame with factor 2.0 gives 540x960.
            int resultWidth = (int) ((float) framebuffer.width / downSampleFactor);
            int resultHeight = (int) ((float) framebuffer.height / downSampleFactor);
            // Replaces buffer when the scaled size changes, releasing the old one first.
            if (scaledWidth != resultWidth || scaledHeight != resultHeight || buffer == null) {
                scaledWidth = resultWidth;
                scaledHeight = resultHeight;
                if (buffer != null) {
                    buffer.release();
                    buffer = null;
                }
                buffer = new PingPongFramebuffer(resultWidth, resultHeight);
            }

            GLES20.glUseProgram(program);
            GLES20.glEnableVertexAttribArray(positionLocation);
            // The 20-byte stride is five floats per vertex: position reads 3 floats from offset 0
            // and texture coordinates 2 floats from offset 3 of the shared vertex buffer.
            vertices.position(0);
            GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 20, vertices);
            GLES20.glEnableVertexAttribArray(texCoordLocation);
            vertices.position(3);
            GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 20, vertices);
            GLES20.glUniform1f(distanceLocation, distanceNormalizationFactor);
            buffer.bindTarget();
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
            // First pass: non-zero texelWidthOffset and zero texelHeightOffset, so sampling steps
            // horizontally.
            GLES20.glUniform1f(texelWidthLocation, 0.0084639F);
            GLES20.glUniform1f(texelHeightLocation, 0.0F);
            bindTexture(inputTexture);
            // The viewport is set to the scaled size because the caller's framebuffer is larger;
            // later full-size draws set their own viewport in drawWithViewport.
            GLES20.glViewport(0, 0, resultWidth, resultHeight);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            buffer.unbind();
            // Captures the first pass output before swap, so the second pass reads it while
            // rendering after the swap.
            int firstPassTexture = buffer.currentTexture();
            buffer.swap();
            buffer.bindTarget();
            // Second pass: offsets only in height, so sampling steps vertically.
            GLES20.glUniform1f(texelWidthLocation, 0.0F);
            GLES20.glUniform1f(texelHeightLocation, 0.004761F);
            bindTexture(firstPassTexture);
            GLES20.glViewport(0, 0, resultWidth, resultHeight);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            buffer.unbind();
            GLES20.glDisableVertexAttribArray(positionLocation);
            GLES20.glDisableVertexAttribArray(texCoordLocation);
            // Returns the second pass texture, owned by buffer at the scaled size.
            return buffer.currentTexture();
        }
    }
    /**
     * Draws through the mix shaders with two textures: the process input on unit 0 and
     * inputTexture on unit 1.
     */
    private final class MixFilter extends ShaderFilter {
        private int texture1Location;
        /**
         * Second texture for the mix pass, set by the outer process before each call; distinct
         * from the process argument.
         */
        int inputTexture;

        protected MixFilter() {
            super(false, FileUtils.readAssetText(BeautyFilter.this.context, "beauty/mix.vert"), FileUtils.readAssetText(BeautyFilter.this.context, "beauty/mix.frag"));
        }

        @Override
        public final void onInit() {
            super.onInit();
            texture1Location = GLES20.glGetUniformLocation(program, "sTexture1");
        }

        @Override
        protected final void bindTexture(int inputTexture) {
            super.bindTexture(inputTexture);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture('\u0de1', this.inputTexture);
            GLES20.glUniform1i(texture1Location, 1);
        }
    }
    /**
     * Colour lookup pass that samples the frame, a second texture and a table loaded from
     * lookup/vivid.png, on units 0, 1 and 2.
     */
    public final class LookupFilter extends ShaderFilter {
        public boolean enabled;
        private int texture1Location;
        private int texture2Location;
        /**
         * Texture of the lookup table; stays -1 when the asset cannot be opened or decoded, which
         * turns process into a pass-through.
         */
        private int lookupTextureId = -1;
        int inputTexture;

        protected LookupFilter() {
            super(false, FileUtils.readAssetText(BeautyFilter.this.context, "beauty/mix.vert"), FileUtils.readAssetText(BeautyFilter.this.context, "beauty/lookup.frag"));
        }

        @Override
        public final void onInit() {
            super.onInit();
            texture1Location = GLES20.glGetUniformLocation(program, "sTexture1");
            texture2Location = GLES20.glGetUniformLocation(program, "sTexture2");

            // Loads the table once per onInit; the bitmap is recycled after upload because GL
            // holds its own copy of the pixels.
            try {
                Bitmap lookupBitmap = BitmapFactory.decodeStream(BeautyFilter.this.context.getAssets().open("lookup/vivid.png"));
                if (lookupBitmap != null) {
                    int[] textures = new int[1];
                    GLES20.glGenTextures(1, textures, 0);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, lookupBitmap, 0);
                    lookupBitmap.recycle();
                    lookupTextureId = textures[0];
                }
            } catch (IOException e) {
                // A missing asset is only logged, leaving lookupTextureId at -1.
                e.printStackTrace();
            }

        }

        @Override
        public final int process(boolean needSwap, PingPongFramebuffer framebuffer, int inputTexture) {
            // Without a table, returns inputTexture without swapping or drawing.
            return lookupTextureId >= 0 ? super.process(needSwap, framebuffer, inputTexture) : inputTexture;
        }

        @Override
        protected final void bindTexture(int inputTexture) {
            // Sampler sTexture1 reads unit 1, bound to inputTexture, and sTexture2 reads unit 2,
            // bound to the table.
            super.bindTexture(inputTexture);
            GLES20.glActiveTexture('\u84c1');
            GLES20.glBindTexture('\u0de1', this.inputTexture);
            GLES20.glUniform1i(texture1Location, 1);
            GLES20.glActiveTexture('\u84c2');
            GLES20.glBindTexture('\u0de1', lookupTextureId);
            GLES20.glUniform1i(texture2Location, 2);
        }
    }


}
