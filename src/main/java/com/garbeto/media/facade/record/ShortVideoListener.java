package com.garbeto.media.facade.record;

import com.garbeto.media.annotation.GarbeToAPI;

/**
 * Callbacks of ShortVideoRecorder, all on the main thread.
 */
@GarbeToAPI
public interface ShortVideoListener {

    void onRecordStart();

    /**
     * hasMedia is false when the clip got no audio or video frame and was discarded.
     */
    void onRecordStop(boolean hasMedia);

    /**
     * 1: camera not open, 2: audio cannot be recorded, 3: SDK below 18, 4: music cannot be
     * prepared, 6: not enough free space, 7: no output file.
     */
    void onRecordError(int error);

    /**
     * Total recorded time in milliseconds, finished clips included.
     */
    void onRecordTimeUpdate(long time);

    void reachMin();

    void reachMax();

    /**
     * The last clip was deleted.
     */
    void reachZero();

    void onCombineStop(String path);

    /**
     * 11: no clip or no output file, 12: no output path, 13: muxer not created, 14: muxing failed.
     */
    void onCombineError(int error);
}
