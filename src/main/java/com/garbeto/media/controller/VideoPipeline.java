/*
 * Mutable holder for video recording state: configuration, timestamp scale, renderer, and the
 * encoder that StreamController builds at START. New instances start with the default config and a
 * scale of 1.
 */
package com.garbeto.media.controller;

import android.content.Context;

import com.garbeto.media.config.VideoConfig;
import com.garbeto.media.shortvideo.IPtsProvider;
import com.garbeto.media.video.BaseRenderer;
import com.garbeto.media.video.OnVideoEncodeListener;
import com.garbeto.media.video.VideoEncoder;
import com.garbeto.media.video.VideoEncoder2;

public final class VideoPipeline {
    public IPtsProvider ptsProvider;
    public VideoConfig videoConfig;
    public float scale;
    public BaseRenderer renderer;
    OnVideoEncodeListener videoListener;
    VideoEncoder videoEncoder;
    VideoEncoder2 surfaceRecorder;
    Context context;
    /**
     * Set at each START from codec input-surface support; it decides which of the two encoder
     * fields gets filled.
     */
    boolean surfaceSupported;

    public VideoPipeline(Context ctx) {
        this.context = ctx;
        this.videoConfig = VideoConfig.defaultConfig();
        this.scale = 1.f;
    }
}
