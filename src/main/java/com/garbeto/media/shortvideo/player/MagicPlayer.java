/*
 * Defines the controls a video player offers its callers. Callers set a data source, render size
 * and output Surface and run prepare(); start, pause, resume and stop then drive playback, and
 * release frees it. Listeners receive errors, completion and progress, while effects, a lookup
 * filter, background music and volumes adjust the output.
 */
package com.garbeto.media.shortvideo.player;

import android.content.Context;
import android.view.Surface;

import com.garbeto.media.constant.FilterType;
import com.garbeto.media.facade.effect.SpeedRamp;
import com.garbeto.media.facade.effect.TimeWarpSettings;

public interface MagicPlayer {

    public void setOnErrorListener(OnErrorListener listener);

    /**
     * The completion callback type is the one nested in MagicReversePlayer, so every
     * implementation shares it.
     */
    public void setOnCompleteListener(MagicReversePlayer.OnCompleteListener listener);

    public void setOnProgressListener(OnProgressListener listener);

    public long getDuration();

    public void setDataSource(String path);

    public void setRenderSize(int renderWidth, int renderHeight);

    public void setSurface(Surface surface);

    public void prepare();

    public void start();

    public void pause();

    public void pauseSeek(long seekTime);

    public void resume();

    public void setSpeed(float speed);

    public void stop();

    public void release();

    public void setNoneEffect();

    public void setSlowEffect(SpeedRamp effect);

    public SpeedRamp getSlowEffect();

    public void setRepeatEffect(TimeWarpSettings effect);

    public TimeWarpSettings getRepeatEffect();

    public void setFilterType(Context context, FilterType filterType);

    public void setBgMusic(String path, long start, long end);

    public void setVolume(float volume);

    public void setMusicVolume(float volume);

    public interface OnProgressListener {
        public void onProgress(double progress);
    }
}
