/*
 * Declares integer error codes and a callback that receives one and returns a boolean.
 */
package com.garbeto.media.shortvideo.player;

public interface OnErrorListener {
    int NO_ERROR = 0;
    int ERROR_NO_TRACK = 1;
    int ERROR_AUDIO_DECODE = 3;
    int ERROR_STATE = 4;
    int ERROR_VIDEO_DECODE = 2;

    boolean onError(int i);
}
