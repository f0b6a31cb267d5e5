/*
 * Stand-in for libsoundtouch.so, the native part of com.garbeto.media.shortvideo.audio.SoundTouch
 * (JNI functions Java_com_garbeto_media_shortvideo_audio_SoundTouch_*, built on the SoundTouch
 * C++ library, which is not served). No time stretching or pitch shifting is done here: samples
 * put in come out unchanged, in order. Tempo, rate and pitch are only kept. Each handle has its own
 * sample queue.
 */
package com.garbeto.media.natives;

import java.util.HashMap;
import java.util.Map;

public final class SoundTouchLibrary {

    private static final Map<Integer, Instance> INSTANCES = new HashMap<>();

    private static final class Instance {
        int channels;
        int sampleRate;
        int bytesPerSample;
        float tempo = 1.f;
        float rate = 1.f;
        float pitch = 1.f;
        float pitchSemi;
        byte[] queue = new byte[0];
        int queued;
    }

    private SoundTouchLibrary() {
    }

    /**
     * Stands in for System.loadLibrary("soundtouch"); there is nothing to load.
     */
    public static void load() {
    }

    private static synchronized Instance get(int handle) {
        Instance instance = INSTANCES.get(handle);
        if (instance == null) {
            instance = new Instance();
            INSTANCES.put(handle, instance);
        }
        return instance;
    }

    public static synchronized void setup(int handle, int channels, int sampleRate, int bytesPerSample,
                                          float tempo, float pitch) {
        Instance instance = get(handle);
        instance.channels = channels;
        instance.sampleRate = sampleRate;
        instance.bytesPerSample = bytesPerSample;
        instance.tempo = tempo;
        instance.pitch = pitch;
        instance.queued = 0;
    }

    public static synchronized void setRate(int handle, float rate) {
        get(handle).rate = rate;
    }

    public static synchronized void setTempo(int handle, float tempo) {
        get(handle).tempo = tempo;
    }

    public static synchronized void setPitchSemi(int handle, float semi) {
        get(handle).pitchSemi = semi;
    }

    /**
     * Appends the first bytesRead bytes of bytes to the handle's queue.
     */
    public static synchronized void putBytes(int handle, byte[] bytes, int bytesRead) {
        Instance instance = get(handle);
        int length = Math.max(0, Math.min(bytesRead, bytes.length));
        if (instance.queued + length > instance.queue.length) {
            byte[] grown = new byte[Math.max(instance.queued + length, instance.queue.length * 2)];
            System.arraycopy(instance.queue, 0, grown, 0, instance.queued);
            instance.queue = grown;
        }
        System.arraycopy(bytes, 0, instance.queue, instance.queued, length);
        instance.queued += length;
    }

    /**
     * Moves up to maxBytesRead queued bytes (whole sample frames) into bytes; 0 when the queue is
     * empty.
     */
    public static synchronized int getBytes(int handle, byte[] bytes, int maxBytesRead) {
        Instance instance = get(handle);
        int frameSize = Math.max(1, instance.channels * instance.bytesPerSample);
        int count = Math.min(Math.min(maxBytesRead, bytes.length), instance.queued);
        count -= count % frameSize;
        if (count <= 0) {
            return 0;
        }
        System.arraycopy(instance.queue, 0, bytes, 0, count);
        System.arraycopy(instance.queue, count, instance.queue, 0, instance.queued - count);
        instance.queued -= count;
        return count;
    }

    /**
     * Queued samples are already available to getBytes, so there is nothing to flush.
     */
    public static synchronized void finish(int handle, int size) {
        get(handle);
    }

    public static synchronized void clearBytes(int handle) {
        get(handle).queued = 0;
    }
}
