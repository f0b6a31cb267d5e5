/*
 * Immutable camera settings, copied field by field from a mutable Builder. createDefault() builds
 * from an untouched Builder, which gives 1280 x 720 at 24 fps, exposure ratio 0.5, the front
 * camera, portrait orientation and focus mode BOTH.
 */
package com.garbeto.media.facade.record;

import com.garbeto.media.annotation.GarbeToAPI;

/**
 * 配置
 */
@GarbeToAPI
public final class CameraConfiguration {
    public static final Facing DEFAULT_FACING = Facing.FRONT;
    public static final Orientation DEFAULT_ORIENTATION = Orientation.PORTRAIT;
    public static final FocusMode DEFAULT_FOCUS_MODE = FocusMode.BOTH;

    public final int width;
    public final int height;
    public final Facing facing;
    public final int frameRate;
    public final Orientation orientation;
    public final FocusMode focusMode;
    public final float exposureCompensationRatio;

    private CameraConfiguration(Builder builder) {
        width = builder.width;
        height = builder.height;
        facing = builder.facing;
        frameRate = builder.frameRate;
        orientation = builder.orientation;
        focusMode = builder.focusMode;
        exposureCompensationRatio = builder.exposureCompensationRatio;
    }

    public static CameraConfiguration createDefault() {
        return new Builder().build();
    }

    /**
     * Each build() copies the current values, so one Builder can be reused and later changes do
     * not touch configurations already built. frameRate, exposureCompensationRatio and orientation
     * are package-private, so only code in this package can change them.
     */
    public static final class Builder {
        public int width = 1280;
        public int height = 720;
        int frameRate = 24;
        float exposureCompensationRatio = 0.5f;
        public Facing facing = DEFAULT_FACING;
        Orientation orientation = DEFAULT_ORIENTATION;
        public FocusMode focusMode = DEFAULT_FOCUS_MODE;

        public final CameraConfiguration build() {
            return new CameraConfiguration(this);
        }
    }

    public enum Orientation {
        LANDSCAPE, PORTRAIT
    }

    public enum Facing {
        FRONT, BACK
    }

    public enum FocusMode {
        AUTO, TOUCH, BOTH
    }
}
