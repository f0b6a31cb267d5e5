package com.garbeto.media.facade.effect;

/**
 * Time warping effect setting data.
 * Maps the original video time to the result time, using a pause duration and two speed factors
 * for the time after the start time.
 */
public final class TimeWarpSettings {

    /**
     * the array speeds are used to calculate the boundaries offset in the result video,
     * which is caused by the time scale change
     */
    public float[] speeds;

    /**
     * The start time of the warped part in original video
     */
    public long startTime;

    /**
     * the end time in original video for the warped part
     */
    public long endTime;

    /**
     * Intermediate freeze frame duration to be held
     */
    public long pauseDuration;

    /**
     * the default speed factors
     */
    private static final float[] DEFAULT_SPEEDS = new float[]{1.5f, 2.0f};

    /**
     * the start point, copied along with the settings
     */
    public int startPoint;

    /**
     * the time mapping stage
     * <p>
     * when stage == 0, the time is not changed inside the warped part
     */
    public int stage;

    /**
     * The stage from which the warp is complete
     */
    private int requiredStage;

    /**
     * construct a new time warp setting
     */
    public TimeWarpSettings() {
        // Defaults: speeds 1.5 and 2.0, completion at stage 2, and a 300000 pause in the same
        // units as the times.
        this.speeds = DEFAULT_SPEEDS;
        this.requiredStage = 2;
        this.pauseDuration = 300000;
    }

    @Override
    public final Object clone()
    {
        return copy();
    }

    /**
     * copy the time warping settings
     *
     * @return a new setting instance
     */
    public final TimeWarpSettings copy() {
        TimeWarpSettings clone = new TimeWarpSettings();
        // The speeds array is shared, not duplicated; changing its elements affects both
        // instances.
        clone.speeds = speeds;
        clone.requiredStage = requiredStage;
        clone.startPoint = startPoint;
        clone.stage = stage;
        clone.startTime = startTime;
        clone.endTime = endTime;
        clone.pauseDuration = pauseDuration;
        return clone;
    }

    /**
     * check if the time loop has complete
     *
     * @return true if the required stage is reached
     */
    public final boolean isComplete() {
        return stage >= requiredStage;
    }

    /**
     * advance the process stage by 1
     */
    public final void advance() {
        this.stage++;
    }

    /**
     * map the current original time to result time
     *
     * @param time the current time in the original video
     * @return the mapped time
     */
    public final long mapTime(long time) {
        // Times before startTime are never changed.
        if (time >= startTime) {
            if (time >= startTime && time < endTime) {
                switch (stage) {
                    case 0:
                        break;
                    case 1:
                        // E.g. startTime 1000000, pause 300000, speeds[0] 1.5: 1200000 maps to
                        // 200000*1.5 + 1000000 + 300000 = 1600000.
                        time = ((long) ((time - startTime) * speeds[0]) + startTime + pauseDuration);
                        break;
                    default:
                        // Same example from stage 2 on: 200000*2 + 1000000 + 300000 + 450000 =
                        // 2150000.
                        time = ((long) ((time - startTime) * speeds[1]) + startTime + pauseDuration + (long) (pauseDuration * speeds[0]));
                        break;
                }
            } else {
                // At or after endTime the time continues where the stage's warped span ends. E.g.
                // from stage 2 on, endTime 1300000 and time 1400000 give 100000 + 600000 +
                // 1000000 + 300000 + 450000 = 2450000.
                switch (stage) {
                    case 0:
                        break;
                    case 1:
                        time = ((time - endTime) + (long) ((endTime - startTime) * speeds[0]) + startTime + pauseDuration);
                        break;
                    default:
                        time = ((time - endTime) + (long) ((endTime - startTime) * speeds[1]) + startTime + pauseDuration + (long) (pauseDuration * speeds[0]));
                        break;
                }
            }
        }
        return time;
    }
}
