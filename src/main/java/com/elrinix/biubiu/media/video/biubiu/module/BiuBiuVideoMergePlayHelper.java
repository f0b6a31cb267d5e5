/*
 * Plays a list of clips back to back on one video view, moving to the next clip each time the
 * player reports completion. onCompletion first reports the finished clip's last frame to the
 * callback. It then ends playback when the list is empty or the last index has finished; otherwise
 * it loads the next clip through playClip, starts the view and queues message 1 on the handler.
 * playClip records currentClip and atLastClip, and onCompletion reads both right after calling it.
 */
package com.elrinix.biubiu.media.video.biubiu.module;

import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;

import com.elrinix.biubiu.media.video.biubiu.BiuBiuVideoView;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.collection.CollectionUtil;

import java.util.List;

public class BiuBiuVideoMergePlayHelper implements MediaPlayer.OnCompletionListener {
    private static final String TAG = BiuBiuVideoMergePlayHelper.class.getSimpleName();

    private BiuBiuVideoView videoView;
    private List<VideoClip> clips;
    private Handler handler;
    private boolean playing;
    private VideoClip currentClip;
    private String currentPath;
    /**
     * Set by playClip when the loaded clip is the last in the list and its end is at or before the
     * 1 ms seek position. onCompletion reads it to load clips[0] instead.
     */
    private boolean atLastClip;
    private IPlayCallback callback;

    public interface IPlayCallback {
        void updateProgress(VideoClip clip, boolean lastFrame);

        void onCompletion();
    }

    private void playClip(VideoClip clip) {
        String path = clip.path;
        // The source is reloaded only when the path changes, so consecutive clips from one file
        // keep the same loaded source.
        if (!StringUtil.isEqual(path, currentPath)) {
            videoView.setVideoPath(path);
            currentPath = path;
        }
        Rect rect = clip.getCropRect();
        if (rect != null) {
            videoView.setClipRect(rect.left, rect.top, rect.width(),
                    rect.height());
            new StringBuilder("setClipRect x=").append(rect.left).append(", y=")
                    .append(rect.top).append(", width=")
                    .append(rect.width()).append(", height=")
                    .append(rect.height());
        }
        // The seek position is always 1 ms, and the end check below compares the clip's end
        // against that same value.
        videoView.seekTo(1);
        currentClip = clip;

        // 判断是否到结尾
        if (!CollectionUtil.isCollectionEmpty(clips)
                && currentClip.clipIndex == clips.size() - 1
                && 1 >= currentClip.getEndMs()) {
            atLastClip = true;
        } else {
            atLastClip = false;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (callback != null) {
            callback.updateProgress(currentClip, true);
        }

        if (CollectionUtil.isCollectionEmpty(clips)) {
            if (callback != null) {
                callback.onCompletion();
            }
            playing = false;
        } else {
            // clipIndex is used as the clip's position in clips. Example: with three clips,
            // finishing index 2 gives nextIndex 3, which is not below size, so playback ends.
            int nextIndex = currentClip.clipIndex + 1;
            if (nextIndex >= clips.size()) {
                // 到达结尾
                if (callback != null) {
                    callback.onCompletion();
                }
                handler.removeMessages(1);
                playing = false;
                atLastClip = true;
            } else {
                playClip(clips.get(nextIndex));
                playing = true;
                // playClip has just replaced currentClip, so this holds only when the newly loaded
                // clip is the list's last and playClip set atLastClip. In that case the first clip
                // is loaded instead.
                if (atLastClip
                        && !CollectionUtil.isCollectionEmpty(clips)
                        && currentClip.clipIndex == clips
                        .size() - 1) {
                    playClip(clips.get(0));
                }
                videoView.start();
                // Removing message 1 before sending it keeps a single progress tick queued.
                handler.removeMessages(1);
                handler.sendEmptyMessage(1);
            }
        }
    }
}
