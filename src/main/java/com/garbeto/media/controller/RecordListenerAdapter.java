package com.garbeto.media.controller;

/**
 * IRecordListener with empty methods, so a listener overrides only the events it needs.
 */
public class RecordListenerAdapter implements IRecordListener {

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onFirstAudio() {
    }

    @Override
    public void onFirstVideo() {
    }

    @Override
    public void onAudioFormat() {
    }

    @Override
    public void onVideoFormat() {
    }

    @Override
    public void onError(int error) {
    }
}
