package com.garbeto.media.shortvideo.audio;

import com.garbeto.media.natives.SoundTouchLibrary;

/**
 * Java binding to the native SoundTouch library.
 *
 * If you need to change the following class and methods, change
 * native code as well.
 */
public class SoundTouch {

    static {
        // Loaded once at class initialization. Every native method below needs it.
        SoundTouchLibrary.load();
    }

    private int channels;
    private int sampleRate;
    private int bytesPerSample;

    private float rate;
    private float tempo;
    public float pitch;

    /**
     * Creates a wrapper for the given native handle.
     */
    public SoundTouch(int handle, int channels, int sampleRate, float tempo, float pitch) {
        this.channels = channels;
        this.sampleRate = sampleRate;
        // Always 16-bit samples, i.e. 2 bytes.
        this.bytesPerSample = Short.SIZE / Byte.SIZE;

        this.tempo = tempo;
        this.pitch = pitch;

        this.handle = handle;

        // Rate always starts at 1, whatever the caller wants. changeRate must be called to alter
        // it.
        this.rate = 1;
    }

    /**
     * Pushes the stored parameters to native code. The native docs require this before other
     * calls.
     */
    public void init() {
        setup(handle, channels, sampleRate, bytesPerSample, tempo, pitch);
    }

    public void changeTempo(float tempo) {
        this.tempo = tempo;
        setTempo(handle, tempo);
    }

    public void changeRate(float rate) {
        this.rate = rate;
        setRate(handle, rate);
    }

    public void putSamples(byte[] bytes) {
        // The whole array length is passed, so the array must hold only valid samples.
        putBytes(handle, bytes, bytes.length);
    }

    public int receiveSamples(byte[] bytes) {
        // Returns the bytes copied, at most bytes.length, and 0 when nothing is ready.
        return getBytes(handle, bytes, bytes.length);
    }

    public void flushSamples() {
        finish(handle, 1024 * 2);
    }

    /**
     * There is no native instance to free: handles are shared, so release only empties this
     * handle's buffer.
     */
    public void release() {
        clearBytes(handle);
    }

    /**
     * Passed to every native call, as given to the constructor.
     */
    public int handle;


    /**
     * Should call the first.
     */
    private static synchronized void setup(int handle, int channels, int sampleRate,
                                           int bytesPerSample, float tempo, float pitch) {
        SoundTouchLibrary.setup(handle, channels, sampleRate, bytesPerSample, tempo, pitch);
    }

    private static synchronized void setRate(int handle, float rate) {
        SoundTouchLibrary.setRate(handle, rate);
    }

    /**
     * Change tone preserved tempo.
     */
    private static synchronized void setTempo(int handle, float tempo) {
        SoundTouchLibrary.setTempo(handle, tempo);
    }

    public static synchronized void setPitchSemi(int handle, float semi) {
        SoundTouchLibrary.setPitchSemi(handle, semi);
    }


    /**
     * Put bytes before retrieving bytes.
     */
    public static synchronized void putBytes(int handle, byte[] bytes, int bytesRead) {
        SoundTouchLibrary.putBytes(handle, bytes, bytesRead);
    }

    /**
     * Retrieving bytes. The returned data could be vary. Call this after putting.
     *
     * @return 0 as end.
     */
    private static synchronized int getBytes(int handle, byte[] bytes, int maxBytesRead) {
        return SoundTouchLibrary.getBytes(handle, bytes, maxBytesRead);
    }

    /**
     * Call this after putting bytes.
     * Deplete the internal buffer of data that prevent
     * the last segments of music to get lost.
     */
    private static synchronized void finish(int handle, int size) {
        SoundTouchLibrary.finish(handle, size);
    }


    public static synchronized void clearBytes(int handle) {
        SoundTouchLibrary.clearBytes(handle);
    }

}
