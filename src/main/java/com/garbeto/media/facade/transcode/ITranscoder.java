/*
 * Declares a transcoder that is set up through setters for source and destination paths, size and
 * bitrate caps, time range, rotation, clip rectangle, an appended bitmap and a callback, then run
 * with start and stop.
 */
package com.garbeto.media.facade.transcode;

import android.graphics.Bitmap;

import com.garbeto.media.annotation.GarbeToAPI;

@GarbeToAPI
public interface ITranscoder {

    int start();

    void stop();

    void setPath(String srcPath,String dstPath);

    void setMaxSize(int maxWidth,int maxHeight);

    void setMaxBitrate(int bitrate);

    void setSquareVideo(boolean isEnable);

    void setTime(long start, long end, boolean isEditMetaData);

    void setRotation(int rotation);

    void setClipRect(int x,int y,int width,int height);

    void setTitleAppendBitmap(Bitmap bitmap, int delay);

    void setTranscodeCallback(ITranscodeCallback callback);
}
