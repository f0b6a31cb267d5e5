/*
 * Plays an ordered list of clips on one video view, cutting each clip off at its end time and
 * reporting progress to a callback. While playing, a handler loop handles message 1 every 16 ms.
 * Each tick reports progress and, once the view passes the current clip's end inside a longer
 * file, pauses and calls onCompletion as if the player had finished. onCompletion either marks the
 * list finished or seeks to the next clip's start and calls play. play does nothing until
 * seekToClip or seekToClipStart has set currentClip, and it restarts from the first clip when
 * finished is set on the last clip.
 */
package com.elrinix.biubiu.media.video.biubiu.module;

import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elrinix.biubiu.media.video.biubiu.BiuBiuVideoView;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.collection.CollectionUtil;

import java.util.List;

public class BiuBiuVideoViewPlayHelper implements MediaPlayer.OnCompletionListener {
    private static final String TAG = BiuBiuVideoViewPlayHelper.class.getSimpleName();

    private BiuBiuVideoView videoView;
    private String currentPath;
    private IPlayCallback callback;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this helper, so
     * ticks and the onCompletion calls they make run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (callback != null) {
                        callback.updateProgress(currentClip, false);
                    }
                    // The second condition skips the early cut when the clip ends at or past the
                    // file's end; the player's own completion listener handles that case. Example:
                    // a clip ending at 5000 in an 8000 ms file, with the view at 5016, is paused
                    // and advanced here.
                    if (videoView.getCurrentPosition() > currentClip.getEndMs()
                            && videoView.getDuration() > currentClip.getEndMs()) {
                        videoView.pause();
                        onCompletion(null);
                        // onCompletion either ends playback or calls play(), which queues the next tick.
                        break;
                    }
                    // A tick reschedules itself only while playing. pause, release and the end of
                    // the list clear playing and also drop the queued tick.
                    if (videoView != null && playing) {
                        handler.sendEmptyMessageDelayed(1, 16);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Set by play and cleared by pause, release and the end of the list; it gates whether ticks
     * reschedule.
     */
    public boolean playing;
    /**
     * Each clip's clipIndex is used as its position in this list when moving to the next clip or
     * back to the first.
     */
    public List<VideoClip> clips;
    private VideoClip currentClip;
    /**
     * True after the last clip has ended, or when a seek lands at or past the last clip's end;
     * play then restarts from clips[0].
     */
    private boolean finished = false;

    public interface IPlayCallback {
        void updateProgress(VideoClip clip, boolean lastFrame);

        void onCompletion();
    }

    public BiuBiuVideoViewPlayHelper(BiuBiuVideoView videoView, IPlayCallback callback) {
        this.videoView = videoView;
        // Registering as the completion listener means a clip that plays to the end of its file
        // also advances through onCompletion.
        this.videoView.setOnCompletionListener(this);
        this.callback = callback;
    }

    public final void seekToClipStart(VideoClip clip) {
        Log.i("rwerer", "seek begin：" + clip.startMs);
        seekToClip(clip, (int) clip.startMs);
    }

    public final void seekToClip(VideoClip clip, int ms) {
        prepareClip(clip);
        Rect rect = clip.getCropRect();
        if (rect != null) {
            videoView.setClipRect(rect.left, rect.top, rect.width(), rect.height());
            new StringBuilder("setClipRect x=").append(rect.left).append(", y=")
                    .append(rect.top).append(", width=")
                    .append(rect.width()).append(", height=")
                    .append(rect.height());
        }
        // A zero or negative position becomes 1 ms. Example: a clip with startMs 0 is sought to 1.
        if (ms <= 0) {
            ms = 1;
        }
        videoView.seekTo(ms);
        currentClip = clip;

        // 判断是否到结尾
        if (!CollectionUtil.isCollectionEmpty(clips)
                && currentClip.clipIndex == clips.size() - 1
                && ms >= currentClip.getEndMs()) {
            // Example: the last clip ends at 6000, and seeking it to 6000 sets finished, so the
            // next play jumps to the first clip.
            finished = true;
        } else {
            finished = false;
        }
    }

    /**
     * Returns true only when the source was switched. currentClip changes here only in that case,
     * and seekToClip sets it again after this call.
     */
    public final boolean prepareClip(VideoClip clip) {
        boolean pathChanged = false;
        if (!StringUtil.isEqual(clip.path, currentPath)) {
            currentPath = clip.path;
            videoView.setVideoPath(currentPath);
            currentClip = clip;
            pathChanged = true;
        }
        return pathChanged;
    }

    public final void play() {
        if (currentClip != null) {
            playing = true;
            if (finished
                    && !CollectionUtil.isCollectionEmpty(clips)
                    && currentClip.clipIndex == clips.size() - 1) {
                // Restarts from the first clip when the previous run reached the end of the list.
                seekToClipStart(clips.get(0));
            }
            Log.i("rwerer", "start");
            videoView.start();
            // Dropping any queued tick first keeps a single 16 ms loop when play is called while
            // already playing.
            handler.removeMessages(1);
            handler.sendEmptyMessage(1);
        }
    }

    public final void pause() {
        Log.w("rwerer", "pause");
        playing = false;
        videoView.pause();
        handler.removeMessages(1);
    }

    /**
     * Clears the callback and stops the tick loop without calling any method on the view.
     */
    public final void release() {
        playing = false;
        callback = null;
        handler.removeMessages(1);
    }

    /**
     * Also called with a null player by the handler when a clip reaches its end time; the argument
     * is not read.
     */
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
            int nextIndex = currentClip.clipIndex + 1;
            if (nextIndex >= clips.size()) {
                // 到达结尾
                if (callback != null) {
                    callback.onCompletion();
                }
                handler.removeMessages(1);
                playing = false;
                finished = true;
            } else {
                // seekToClipStart recomputes finished for the new clip before play reads it.
                seekToClipStart(clips.get(nextIndex));
                play();
            }
        }
    }
}
