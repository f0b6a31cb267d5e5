package com.garbeto.media.video;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Build;
import android.view.Surface;

import com.garbeto.media.opengl.MatrixUtils;
import com.garbeto.media.opengl.ShaderFilter;

/**
 * Renderer of the PK mode: a loaded video (textureSource) plays on the left half of the picture
 * and the camera fills the right half, each centre-cropped to its half, in the preview and in the
 * recording. The video restarts from its beginning when a recording starts.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class PreviewRenderer extends VideoRenderer {
    /**
     * The player of the loaded video; null until loadSource.
     */
    public VideoPlayer textureSource;
    /**
     * Set to latch the player's frame on the next draw even without a new-frame signal.
     */
    public volatile boolean dirty;
    /**
     * Whether the running recording has restarted the video; cleared for a replay.
     */
    public volatile boolean encodeStarted;

    private ShaderFilter cameraFilter;
    private ShaderFilter videoFilter;
    /**
     * The player that attachPlayer last gave a texture.
     */
    private VideoPlayer attached;
    /**
     * Stretches the quad to twice its width, so a half-width viewport shows the middle half.
     */
    private final float[] halfCropMatrix = MatrixUtils.identityMatrix();

    public PreviewRenderer(GLSurfaceView surfaceView) {
        super(surfaceView);
        Matrix.scaleM(halfCropMatrix, 0, 2f, 1f, 1f);
    }

    /**
     * Opens the video; playback starts once the player is prepared on the GL thread. False when
     * its size cannot be read.
     */
    public boolean loadSource(String path) {
        VideoPlayer player = new VideoPlayer();
        if (!player.setDataSource(path)) {
            return false;
        }
        textureSource = player;
        return true;
    }

    @Override
    protected int processTexture(int texture) {
        VideoPlayer source = textureSource;
        if (source == null || cameraSource == null) {
            return texture;
        }
        if (source.textureId == -1) {
            attachPlayer(source);
        }
        boolean recording = recordRenderer != null || recordStage != null;
        if (recording && !encodeStarted && source.prepared) {
            encodeStarted = true;
            source.player.seekTo(0);
            VideoWorker.getHandler().post(new VideoPlayer.StartPlayback(source));
        }
        if (source.frameReady || dirty) {
            dirty = false;
            try {
                source.updateTexture();
                source.surfaceTexture.getTransformMatrix(videoFilter.texMatrix);
            } catch (RuntimeException ignored) {
                // The player released its surface; the last frame stays.
            }
        }
        if (!source.frameUpdated) {
            return texture;
        }
        int width = cameraSource.width;
        int height = cameraSource.height;
        int half = width / 2;
        int output = cameraFilter.processWithMatrices(true, cameraSource, texture, halfCropMatrix,
                new int[]{half, 0, width - half, height});
        videoFilter.processWithMatrices(false, cameraSource, source.textureId, halfCropMatrix,
                new int[]{0, 0, half, height});
        return output;
    }

    /**
     * Gives the player a SurfaceTexture on a texture of this GL context and prepares it.
     */
    private void attachPlayer(VideoPlayer source) {
        if (attached != null) {
            // The video loaded before this one: its player and GL objects are let go here, on the
            // GL thread.
            attached.player.release();
            attached.surface.release();
            attached.surfaceTexture.release();
            GLES20.glDeleteTextures(1, new int[]{attached.textureId}, 0);
            cameraFilter.release();
            videoFilter.release();
        }
        attached = source;
        cameraFilter = ShaderFilter.createDefaultFilter();
        cameraFilter.onInit();
        videoFilter = ShaderFilter.createExternalFilter();
        videoFilter.onInit();
        source.textureId = VideoPlayer.createTexture();
        source.surfaceTexture = new SurfaceTexture(source.textureId);
        source.surfaceTexture.setOnFrameAvailableListener(new VideoPlayer.FrameAvailableMarker(source));
        source.surface = new Surface(source.surfaceTexture);
        try {
            source.player.setSurface(source.surface);
            source.player.setDataSource(source.path);
            source.setMuted(true);
            source.player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
