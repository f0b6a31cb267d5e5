package com.garbeto.media.video;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

import com.garbeto.media.config.VideoConfig;

/**
 * Camera renderer behind RenderCameraView: preview filters, beauty and lookup, and the recording
 * target (a surface encoder or a buffer encoder).
 */
public interface BaseRenderer {

    /**
     * NORMAL shows the camera alone; PK shows a loaded video beside it. The ordinal is the value
     * of the lf_render_type attribute.
     */
    enum RenderType {
        NORMAL, PK
    }

    /**
     * The texture the camera previews into; null until the GL surface exists.
     */
    SurfaceTexture getSurfaceTexture();

    boolean isBeautyOn();

    void mirror(boolean enable);

    void setBeauty(boolean enable, boolean advanced);

    void setEnableBeautyColor(boolean enable);

    void setIsTakeAdvancedBeauty(boolean advanced);

    void setLookup(Bitmap bitmap, float intensity);

    void setRecorder(VideoEncoder2 encoder);

    void setVideoRecorder(VideoEncoder recorder);

    void setVideoConfiguration(VideoConfig video);

    void setPaster(Bitmap paster);

    void switchCamera();
}
