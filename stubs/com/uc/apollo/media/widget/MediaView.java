/*
 * Stand-in for the UC Apollo video player SDK (com.uc.apollo, not served): the surface view that
 * holds the player. It draws nothing.
 */
package com.uc.apollo.media.widget;

import android.content.Context;
import android.widget.FrameLayout;

import com.uc.apollo.media.MediaPlayer;

public class MediaView extends FrameLayout {

    private final MediaPlayer mediaPlayer;

    public MediaView(Context context, MediaPlayer mediaPlayer) {
        super(context);
        this.mediaPlayer = mediaPlayer;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }
}
