/*
 * Reads basic metadata of a local media file when constructed. Width, height, duration in
 * milliseconds, bitrate and rotation come from MediaMetadataRetriever, and each is left at 0 when
 * its key is missing or empty. With getFrameRate set on API 16 or later, the constructor also
 * opens a MediaExtractor on the video track to read its frame rate. A null or empty path, or one
 * that does not exist, leaves every field at 0.
 */
package com.garbeto.media.shortvideo.metadata;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;

import com.garbeto.media.codec.MediaCodecUtils;

import java.io.File;
import java.io.IOException;

public final class MediaInfo {

    public int width;
    public int height;
    public int bitrate;
    public long duration;
    public int rotation;
    private int frameRate;

    public MediaInfo(String path, boolean getFrameRate) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(file.getAbsolutePath());
                String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                if (!TextUtils.isEmpty(width)) {
                    // Integer.valueOf throws NumberFormatException on non-numeric text, and that
                    // exception leaves the constructor.
                    this.width = Integer.valueOf(width);
                }
                String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                if (!TextUtils.isEmpty(height)) {
                    this.height = Integer.valueOf(height);
                }
                String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (!TextUtils.isEmpty(duration)) {
                    this.duration = Long.valueOf(duration);
                }
                String bitrate = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                if (!TextUtils.isEmpty(bitrate)) {
                    this.bitrate = Integer.valueOf(bitrate);
                }
                String rotation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                if (!TextUtils.isEmpty(rotation)) {
                    this.rotation = Integer.valueOf(rotation);
                }
                try {
                    mmr.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (getFrameRate && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    try {
                        MediaExtractor extractor = MediaCodecUtils.createExtractor(path);
                        MediaFormat format = extractor.getTrackFormat(MediaCodecUtils.selectVideoTrack(extractor));
                        if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                            this.frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                        } else {
                            // -1 marks a video format without a frame-rate key, as distinct from 0
                            // when the lookup was skipped or failed.
                            this.frameRate = -1;
                        }
                        extractor.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
