package com.garbeto.media.videocodec;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.garbeto.media.codec.Logger;
import com.garbeto.media.codec.MediaCodecUtils;
import com.garbeto.media.config.VideoConfig;

import java.io.IOException;

/**
 * AVC encoder helpers: surface-input encoders and the color format for byte-buffer input.
 */
public final class VideoCodecUtils {
    private static final String TAG = "VideoCodecUtils";

    private VideoCodecUtils() {
    }

    /**
     * An AVC encoder configured for surface input; the caller creates the input surface before
     * start.
     */
    public static MediaCodec createEncoder(VideoConfig config) throws IOException {
        MediaFormat format = MediaCodecUtils.createAvcFormat(config);
        MediaCodec encoder = MediaCodec.createEncoderByType(config.mime);
        try {
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (RuntimeException e) {
            encoder.release();
            throw e;
        }
        return encoder;
    }

    /**
     * Whether an encoder for config accepts an input surface: one is created, configured and
     * asked for its surface, then released.
     */
    public static boolean isInputSurfaceSupported(Context context, VideoConfig config) {
        MediaCodec encoder = null;
        Surface surface = null;
        try {
            encoder = createEncoder(config);
            surface = encoder.createInputSurface();
            return surface != null;
        } catch (Exception e) {
            Logger.error(TAG, Log.getStackTraceString(e));
            return false;
        } finally {
            if (surface != null) {
                surface.release();
            }
            if (encoder != null) {
                encoder.release();
            }
        }
    }

    /**
     * Color format for byte-buffer input of the AVC encoder: YUV420 planar (19) if it offers it,
     * otherwise YUV420 semi-planar (21), which is also the answer when no encoder is found.
     */
    public static int selectColorFormat() {
        MediaCodecInfo info = MediaCodecUtils.findEncoder(VideoConfig.MIME_AVC);
        if (info != null) {
            try {
                int[] formats = info.getCapabilitiesForType(VideoConfig.MIME_AVC).colorFormats;
                for (int format : formats) {
                    if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                        return format;
                    }
                }
            } catch (RuntimeException e) {
                Logger.error(TAG, Log.getStackTraceString(e));
            }
        }
        return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
    }
}
