package com.elrinix.biubiu.media.video.ui.merge;

import android.graphics.Rect;

import java.io.Serializable;

public class VideoMergeInfo implements Serializable, Cloneable {
    public long endTime;
    public Rect cropRect;
    public String title;
    public String videoPath;
    public long startTime;

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public String toString() {
        return "VideoMergeInfo{videoPath='" + this.videoPath + '\'' + '}';
    }

    /**
     * Copies fields one by one, then gives the copy a new cropRect, so editing the copy's rect
     * leaves this one unchanged. Strings are shared. The class implements Cloneable, so
     * super.clone() does not throw here.
     */
    public final VideoMergeInfo copy() {
        VideoMergeInfo videoMergeInfo = null;
        try {
            videoMergeInfo = (VideoMergeInfo) super.clone();
        } catch (CloneNotSupportedException e) {
        }
        if (!(videoMergeInfo == null || this.cropRect == null)) {
            videoMergeInfo.cropRect = new Rect(this.cropRect.left, this.cropRect.top, this.cropRect.right, this.cropRect.bottom);
        }
        return videoMergeInfo;
    }
}
