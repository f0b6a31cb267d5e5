/*
 * Mutable record of one playback's position, timing, error and mode values, read and written
 * directly through public fields with no checks.
 */
package com.elrinix.biubiu.base.video.state;

import com.elrinix.biubiu.base.video.player.VideoConstDef;

/**
 * 记录播放状态
 */
public final class PlayerState {
    public PlayerHandle handle;

    public long position = 0;
    public long duration = 0;
    public long bufferedPosition = 0;
    /**
     * Stored as the enum ordinal, so reordering VideoConstDef.ScreenMode changes what stored
     * values mean.
     */
    public int screenMode = VideoConstDef.ScreenMode.NORMAL.ordinal();
    public int errorCode = -1;

    public int retryCount = 3;

    public int playState = 0;
    public int bufferState = 0;

    public long startTime = 0;

    public long lastStartTime = 0;

    public long prepareCost = 0;

    public long seekCost = 0;

    public long firstFrameTime = 0;

    public long stallCount = 0;

    public long stallDuration = 0;

    public boolean autoPlay = true;

    public int renderErrorCount = 0;

    public boolean muted = false;
    public boolean looping = false;
    public boolean fullscreen = false;
}
