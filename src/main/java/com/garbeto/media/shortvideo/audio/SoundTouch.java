package com.garbeto.media.shortvideo.audio;

/**
 * Java binding to the native SoundTouch library.
 *
 * If you need to change the following class and methods, change
 * native code as well.
 */
public class SoundTouch {

    static {
        // Loaded once at class initialization. Every native method below needs it.
        System.loadLibrary("soundtouch");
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
     * Passed to every native call, as given to the constructor.
     */
    public int handle;


    /**
     * Should call the first.
     */
    private static native synchronized void setup(int handle, int channels, int sampleRate,
                                                  int bytesPerSample, float tempo, float pitch);

    private static native synchronized void setRate(int handle, float rate);

    /**
     * Change tone preserved tempo.
     */
    private static native synchronized void setTempo(int handle, float tempo);

    public static native synchronized void setPitchSemi(int handle, float semi);


    /**
     * Put bytes before retrieving bytes.
     */
    public static native synchronized void putBytes(int handle, byte[] bytes, int bytesRead);

    /**
     * Retrieving bytes. The returned data could be vary. Call this after putting.
     *
     * @return 0 as end.
     */
    private static native synchronized int getBytes(int handle, byte[] bytes, int maxBytesRead);

    /**
     * Call this after putting bytes.
     * Deplete the internal buffer of data that prevent
     * the last segments of music to get lost.
     */
    private static native synchronized void finish(int handle, int size);


    public static native synchronized void clearBytes(int handle);

}
