package com.garbeto.media.facade.effect;

/**
 * Speed ramp effect setting data.
 * The whole video is divided into 3 parts. The middle part is scaled by the speed factor, while the other two parts
 * are scaled so that the overall length of the video stays the same.
 *
 * part1: 0 ~ splitPoint
 * part2: splitPoint ~ splitPoint + segmentLength
 * part3: splitPoint + segmentLength ~ totalDuration
 */
public final class SpeedRamp {

    /**
     * the length of the middle part
     */
    public long segmentLength;

    /**
     * the split point between part 1 and part 2
     */
    public long splitPoint;

    /**
     * The original total duration from the source
     */
    public long totalDuration;

    /**
     * The time scale factor of the middle part
     */
    public float speed;

    /**
     * flags value
     */
    public int flags;

    /**
     * Construct a new instance
     */
    public SpeedRamp()
    {
    }

    /**
     * map the current original time to result time
     *
     * @param originalTime the current time in the original video
     * @return the mapped time
     */
    public final long mapTime(long originalTime)
    {
        // k rescales parts 1 and 3 so the total length is kept. E.g. total 10000, segment 2000,
        // speed 2: newLength 4000 and k = 6000/8000 = 0.75. totalDuration must differ from
        // segmentLength, or the float division gives infinity or NaN.
        long newLength = (long) (this.segmentLength * this.speed);
        float k = (float) (this.totalDuration - newLength) / (float) (this.totalDuration - this.segmentLength);
        long time;
        long offset;
        if (originalTime <= this.splitPoint)
        {
            offset = 0;
            // With splitPoint 4000, time 4000 maps to 3000.
            time = (long) (k * (float) originalTime) + offset;
        } else if (originalTime > this.splitPoint && originalTime <= this.splitPoint + this.segmentLength)
        {
            offset = (long) (k * (float) this.splitPoint);
            // speed multiplies length, so speed 2 doubles the middle part: 5000 maps to 1000*2 +
            // 3000 = 5000.
            time = (long) ((float) (originalTime - this.splitPoint) * this.speed) + offset;
        } else
        {
            offset = (long) (k * (float) this.splitPoint) + (long) (this.speed * (float) this.segmentLength);
            // 10000 maps to 0.75*4000 + 3000 + 4000 = 10000, so the end of the video stays in
            // place.
            time = (long) (k * (float) (originalTime - this.splitPoint - this.segmentLength)) + offset;
        }
        return time;
    }
}
