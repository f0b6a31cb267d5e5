package com.garbeto.media.facade;

import com.garbeto.media.annotation.GarbeToAPI;
import com.garbeto.media.shortvideo.metadata.MediaInfo;

/**
 * Short video processing input
 */
@GarbeToAPI
public final class ShortVideoSession {

    /**
     * Source video to be processed
     */
    public MediaInfo source;

    /**
     * Init short video session with a source video file
     *
     * @param path the file path of source video
     */
    public ShortVideoSession(String path) {
        // The source is built from the path here; it is a public field, so callers may replace it
        // later.
        source = new MediaInfo(path, true);
    }
}
