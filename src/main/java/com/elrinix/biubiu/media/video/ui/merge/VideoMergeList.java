/*
 * Process-wide list of videos chosen for merging, reached through getInstance; callers add
 * VideoMergeInfo entries and read their paths back in insertion order.
 */
package com.elrinix.biubiu.media.video.ui.merge;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class VideoMergeList {
    private static final String TAG = VideoMergeList.class.getSimpleName();
    public List<VideoMergeInfo> backupList;
    public List<VideoMergeInfo> videoInfos = new ArrayList<>();
    private ArrayList<String> videoPaths = new ArrayList<>();

    /**
     * The holder class defers creating the instance until getInstance first runs, and JVM class
     * initialisation makes that creation happen once.
     */
    private static final class SingletonHolder {
        private static VideoMergeList INSTANCE = new VideoMergeList();
    }

    private VideoMergeList() {
    }

    public static VideoMergeList getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public final void addInfo(VideoMergeInfo videoInfo) {
        this.videoInfos.add(videoInfo);
    }

    /**
     * Rebuilds and returns the same internal list on every call, so a list obtained earlier
     * changes whenever this is called again.
     */
    public final ArrayList<String> getVideoPaths() {
        this.videoPaths.clear();
        for (VideoMergeInfo videoInfo : this.videoInfos) {
            this.videoPaths.add(videoInfo.videoPath);
        }
        return this.videoPaths;
    }

    public final void printVideoList() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("printVideoList: \n");
        int i = 0;
        for (VideoMergeInfo videoInfo : this.videoInfos) {
            stringBuffer.append("videoPath" + i + ":" + videoInfo.videoPath + "\n");
            i++;
        }
        Log.e(TAG, stringBuffer.toString());
    }
}
