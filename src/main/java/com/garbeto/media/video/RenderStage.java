/*
 * Pairs a VideoEncoder with a FallbackRenderer that does the offscreen drawing and pixel read-back
 * for the byte-buffer recording path. VideoRenderer sizes the renderer, sets its paster and mirror
 * flag when a recorder is attached, and feeds it an input texture each frame. It calls release
 * when the recorder is replaced or removed. release deletes the renderer's GL objects and must run
 * with the owning GL context current.
 */
package com.garbeto.media.video;

import android.opengl.GLES20;

import com.garbeto.media.opengl.BitmapDrawer;
import com.garbeto.media.opengl.FallbackRenderer;

public final class RenderStage {
    final VideoEncoder encoder;
    FallbackRenderer frameBuffer;

    /**
     * The renderer is built and enabled here; its sizes and input texture are set later by
     * VideoRenderer, before the first draw.
     */
    public RenderStage(VideoEncoder encoder) {
        this.encoder = encoder;
        this.frameBuffer = new FallbackRenderer();
        this.frameBuffer.enabled = true;
    }

    public final void setMirrored(boolean mirrored) {
        this.frameBuffer.mirrored = mirrored;
    }

    /**
     * Each GL handle is checked before deletion and reset to -1 or null afterwards, so a later
     * call does not repeat those deletions.
     */
    public final void release() {
        if (this.frameBuffer != null) {
            FallbackRenderer frameBuffer = this.frameBuffer;
            if (frameBuffer.bufferIds != null) {
                // bufferIds holds two buffer objects, so both are deleted in one call.
                GLES20.glDeleteBuffers(2, frameBuffer.bufferIds, 0);
                frameBuffer.bufferIds = null;
            }
            if (frameBuffer.framebufferId != -1) {
                GLES20.glDeleteFramebuffers(1, new int[]{frameBuffer.framebufferId}, 0);
                frameBuffer.framebufferId = -1;
            }
            if (frameBuffer.releaseOnCleanup) {
                frameBuffer.releaseFallback();
            }
            if (frameBuffer.texture != -1) {
                GLES20.glDeleteTextures(1, new int[]{frameBuffer.texture}, 0);
                frameBuffer.texture = -1;
            }
            if (frameBuffer.program != -1) {
                GLES20.glDeleteProgram(frameBuffer.program);
                frameBuffer.program = -1;
            }
            // The paster's texture and program are freed, but the BitmapDrawer object itself stays
            // attached to the renderer.
            if (frameBuffer.paster != null) {
                BitmapDrawer bitmapDrawer = frameBuffer.paster;
                if (bitmapDrawer.texture != -1) {
                    GLES20.glDeleteTextures(1, new int[]{bitmapDrawer.texture}, 0);
                    bitmapDrawer.texture = -1;
                }
                if (bitmapDrawer.program != -1) {
                    GLES20.glDeleteProgram(bitmapDrawer.program);
                    bitmapDrawer.program = -1;
                }
            }
        }
    }
}
