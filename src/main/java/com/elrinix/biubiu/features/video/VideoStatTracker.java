/*
 * Collects per-playback timings and reports video start, finish and buffering stats. toggleStat
 * alternates between sessions. Its first call reports a start. The next reports the finish, plus a
 * play-end stat when bufferState is positive, then resets playbackStats to its defaults.
 * onBufferingChanged, called in between, pairs buffering start and end events and adds their
 * durations into playbackStats, the state both methods share.
 */
package com.elrinix.biubiu.features.video;

import android.os.SystemClock;

import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.base.video.state.PlayerState;
import com.elrinix.xlib.log.Logger;

public final class VideoStatTracker {
    public String source;
    public String spm;
    public String videoId;
    public PlayerState playbackStats;
    public boolean started;

    public VideoStatTracker() {
        this.playbackStats = new PlayerState();
        this.started = false;
    }

    public final void toggleStat(final float progress) {
        if (this.started) {
            // The finish report uses effectiveRate, so a fullscreen session reports 1.0.
            StatReporter.reportPlayFinish(this.effectiveRate(progress), this.videoId, this.playbackStats.bufferedPosition, this.spm);
            if (this.playbackStats.bufferState > 0) {
                // bufferState is reported divided by 1000, so 2500 becomes 2.5.
                StatReporter.reportPlayEnd(this.videoId, this.playbackStats.bufferState / 1000.0f, this.spm);
            }
            // Every playbackStats field is reset before started flips back, so the next toggleStat
            // reports a fresh start. autoPlay resets to true, retryCount to 3 and errorCode to -1
            // rather than zero.
            this.playbackStats.lastStartTime = 0L;
            this.playbackStats.position = 0L;
            this.playbackStats.duration = 0L;
            this.playbackStats.bufferedPosition = 0L;
            this.playbackStats.prepareCost = 0L;
            this.playbackStats.stallDuration = 0L;
            this.playbackStats.seekCost = 0L;
            this.playbackStats.stallCount = 0L;
            this.playbackStats.autoPlay = true;
            this.playbackStats.firstFrameTime = 0L;
            this.playbackStats.renderErrorCount = 0;
            this.playbackStats.muted = false;
            this.playbackStats.looping = false;
            this.playbackStats.retryCount = 3;
            this.playbackStats.errorCode = -1;
            this.playbackStats.bufferState = 0;
            this.playbackStats.playState = 0;
            this.playbackStats.handle = null;
            this.playbackStats.fullscreen = false;
            Logger.debug("dev77", "statVideoFinish");
            this.started = false;
        } else {
            this.started = true;
            StatReporter.reportPlayStart(this.videoId, this.spm);
            Logger.debug("dev77", "statVideoBegin");
        }
    }

    /**
     * Fullscreen playback always reports 1.0, whatever progress is.
     */
    public final float effectiveRate(final float progress) {
        float rate;
        if (this.playbackStats.fullscreen) {
            rate = 1.0f;
        } else {
            rate = progress;
        }
        return rate;
    }

    /**
     * A start is recorded only when bufferingStart and looping are both true. An end needs a
     * recorded start and bufferingEnd. If the position moved by at most 1, the interval adds to
     * prepareCost and stallDuration; otherwise it adds to seekCost and stallCount.
     */
    public final void onBufferingChanged(final int position, final boolean bufferingEnd, final boolean bufferingStart) {
        boolean samePosition = true;
        if (bufferingStart && this.playbackStats.looping) {
            // The start position is kept in renderErrorCount and the start uptime in
            // firstFrameTime.
            this.playbackStats.renderErrorCount = position;
            this.playbackStats.firstFrameTime = SystemClock.uptimeMillis();
            Logger.debug("dev77", "buffering start");
        } else if (this.playbackStats.firstFrameTime != 0L && bufferingEnd) {
            // A start at position 40 and an end at 41 count as the same position (difference 1);
            // an end at 45 counts as a move.
            if (Math.abs(position - this.playbackStats.renderErrorCount) > 1) {
                samePosition = false;
            }
            this.playbackStats.muted = samePosition;
            // uptimeMillis gives milliseconds and pauses during deep sleep.
            final long elapsed = SystemClock.uptimeMillis() - this.playbackStats.firstFrameTime;
            if (this.playbackStats.muted) {
                ++this.playbackStats.stallDuration;
                this.playbackStats.prepareCost = elapsed + this.playbackStats.prepareCost;
            } else {
                ++this.playbackStats.stallCount;
                this.playbackStats.seekCost = elapsed + this.playbackStats.seekCost;
            }
            // muted only carries the same-position flag within this call. Zeroing firstFrameTime
            // makes a second end without a new start do nothing.
            this.playbackStats.muted = false;
            this.playbackStats.firstFrameTime = 0L;
            Logger.debug("dev77", "buffering end");
        }
    }
}
