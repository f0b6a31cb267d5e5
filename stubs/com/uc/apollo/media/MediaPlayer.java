/*
 * Stand-in for the UC Apollo video player SDK (com.uc.apollo, not served): the player handle and
 * its listener types. The stand-in decodes nothing; the playback states are driven by
 * com.uc.apollo.widget.VideoView.
 */
package com.uc.apollo.media;

public class MediaPlayer {

    private boolean released;

    public void release() {
        released = true;
    }

    public interface OnPreparedListener {
        /**
         * extra1..3: duration in ms, video width, video height.
         */
        void onPrepared(MediaPlayer mp, int extra1, int extra2, int extra3);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }
}
