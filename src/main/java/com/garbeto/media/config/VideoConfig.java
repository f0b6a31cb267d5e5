package com.garbeto.media.config;

/**
 * Video encoder parameters: size in pixels, bit rate in kbps, frame rate and key-frame interval in
 * seconds. Built through Builder; the defaults are 720x1280, 3000 kbps, 24 fps and one key frame a
 * second.
 */
public final class VideoConfig {
    public static final String MIME_AVC = "video/avc";

    public final int width;
    public final int height;
    public final int bitRate;
    public final int fps;
    public final int iFrameInterval;
    public final String mime;

    private VideoConfig(Builder builder) {
        width = builder.width;
        height = builder.height;
        bitRate = builder.bitRate;
        fps = builder.fps;
        iFrameInterval = builder.iFrameInterval;
        mime = builder.mime;
    }

    public static VideoConfig defaultConfig() {
        return new Builder().build();
    }

    public static final class Builder {
        public int width = 720;
        public int height = 1280;
        /**
         * kbps, e.g. 3000 for 3 Mbit/s.
         */
        public int bitRate = 3000;
        public int fps = 24;
        public int iFrameInterval = 1;
        public String mime = MIME_AVC;

        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public VideoConfig build() {
            return new VideoConfig(this);
        }
    }
}
