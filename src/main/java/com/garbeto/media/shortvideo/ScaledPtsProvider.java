/*
 * Produces microsecond timestamps from the monotonic clock, with elapsed time divided by a fixed
 * factor and the first call's time as the origin.
 */
package com.garbeto.media.shortvideo;

public final class ScaledPtsProvider implements IPtsProvider {

    private float timeScale;
    private long startUs;

    public ScaledPtsProvider(float scale) {
        timeScale = scale;
        startUs = -1;
    }

    @Override
    public final long getPts() {
        long nowNs = System.nanoTime();
        long nowUs = nowNs / 1000;
        if (startUs == -1) {
            startUs = nowUs;
        }
        // The first call sets startUs and returns it. Example: with scale 2.0, a call 1,000,000 us
        // later returns startUs + 500,000.
        return (long) ((nowUs - startUs) / timeScale) + startUs;
    }
}
