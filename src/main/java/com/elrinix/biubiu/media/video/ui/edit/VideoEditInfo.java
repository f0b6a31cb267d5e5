package com.elrinix.biubiu.media.video.ui.edit;

/**
 * One frame taken from the video being edited: the absolute path of the saved image, the time of
 * the frame in the video and its index in the strip.
 */
public class VideoEditInfo {
    public String path;
    public long time;
    public int index;

    @Override
    public String toString() {
        return "VideoEditInfo{path='" + this.path + '\'' + ", time=" + this.time + ", index=" + this.index + '}';
    }
}
