/*
 * Contract for a video player that is also a view: setting a source through setUrl or setUri,
 * playback control, position and size queries, full-screen switching, and one setter per listener
 * kind. Implementations report events through the nested listener interfaces. Each callback passes
 * the player itself, so a shared listener can tell players apart.
 */
package com.elrinix.biubiu.base.video.player;

import android.net.Uri;
import android.view.View;

import java.util.Map;

public interface IPlayer {

    enum PlayState {
        UNSTARTED(),    // 未开始
        ENDED(),        // 结束
        PLAYING(),      // 播放中
        PAUSED(),       // 暂停
        BUFFERING(),    // 缓冲
        CUED(),         // 等待上次播放完毕
        NONE()          // 没有状态值
    }

    interface OnPreparedListener {
        /**
         * isPrepared tells whether preparation succeeded; ApolloPlayer passes true because it
         * calls this only from its prepared callback.
         */
        boolean onPrepared(IPlayer player, boolean isPrepared);
    }

    interface OnErrorListener {
        /**
         * In ApolloPlayer the returned value becomes the underlying view's error result, and extra
         * is passed as null.
         */
        boolean onError(IPlayer player, int what, Object extra);
    }

    interface OnInfoListener {
        boolean onInfo(IPlayer player, int what, Object extra);
    }

    interface OnCompletionListener {
        void onCompletion(IPlayer player);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IPlayer player, int percent);
    }

    interface OnPlayStateChangeListener {
        /**
         * Carries both flags at once, so a listener sees the buffering state together with whether
         * playback is running.
         */
        void onPlayingChanged(IPlayer player, boolean isOnPlaying, boolean isBuffering);
        void onPlay(IPlayer player);
        void onPause(IPlayer player);
        void onStart(IPlayer player);
    }

    interface OnPosChangeListener {
        void onPosChanged(IPlayer player, int pos);
    }

    interface OnScreenChangeListener {
        void onEnterFullScreen(View playerView);

        void onExitFullScreen();
    }

    interface OnDestroyListener {
        void onDestroy();
    }

    public void start();

    public void pause();

    public void stop();

    public void release();

    /**
     * In ApolloPlayer this reports readiness rather than starting preparation: it returns whether
     * the prepared callback has fired.
     */
    public boolean prepare();

    public void setUrl(String videoUrl, Map<String, String> headers);

    public void setUri(Uri uri, Map<String, String> headers);

    public void seekTo(int msec);

    public void setOnPreparedListener(OnPreparedListener l);

    public void setOnErrorListener(OnErrorListener l);

    public void setOnInfoListener(OnInfoListener l);

    public void setOnCompletionListener(OnCompletionListener l);

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l);

    public void setOnPlayStateChangeListener(OnPlayStateChangeListener l);

    public void setOnScreenChangeListener(OnScreenChangeListener l);

    /**
     * 视频播放器注销监听
     */
    public void setOnDestroyListener(OnDestroyListener l);

    public void setOnPosChangeListener(OnPosChangeListener l);

    public boolean isPlaying();

    public View getVideoView();

    public String getVideoUrl();

    public int getDuration();

    public int getCurrentPosition();

    public int getRemainDurationMillis();

    public VideoConstDef.PlayerType getPlayerType();

    public boolean canSeekBackward();

    public boolean canSeekForward();

    public void exitFullScreen();

    public void enterFullScreen();

    public int getVideoWidth();

    public int getVideoHeight();

}
