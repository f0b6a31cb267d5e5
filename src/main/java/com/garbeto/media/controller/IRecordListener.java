package com.garbeto.media.controller;

/**
 * Recording state events. StreamController delivers them on the main looper; onError is raised by
 * the recorder when a start check fails.
 */
public interface IRecordListener {

    void onStart();

    void onStop();

    void onPause();

    void onResume();

    /**
     * The first audio buffer holding media was encoded.
     */
    void onFirstAudio();

    /**
     * The first video buffer holding media was encoded.
     */
    void onFirstVideo();

    void onAudioFormat();

    void onVideoFormat();

    /**
     * 1: camera not open, 2: audio cannot be recorded, 3: SDK below 18.
     */
    void onError(int error);
}
