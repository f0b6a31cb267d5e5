package com.elrinix.biubiu.media.audio.download;

/**
 * Result of one music download. audioUrl is where the audio can be played from: the local file
 * after a success, the remote url after a failure. duration carries the update time the download
 * was asked for.
 */
public class AudioDownloadRecord {
    public String musicId;
    public String audioUrl;
    public long duration;
}
