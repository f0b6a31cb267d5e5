package com.garbeto.media.shortvideo.transcode.cut;

/**
 * A time range of the source, in microseconds; durationUs is endUs - startUs.
 */
public final class TimeRange {
    public final long startUs;
    public final long endUs;
    public final long durationUs;

    public TimeRange(long startUs, long endUs) {
        this.startUs = startUs;
        this.endUs = endUs;
        this.durationUs = endUs - startUs;
    }
}
