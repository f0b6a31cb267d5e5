/*
 * Plain data for one effect: a name, a speed, and a start and end time.
 */
package com.garbeto.media.shortvideo.effect;

public final class EffectInfo {

    public String name;
    public float speed;
    public long startTime;
    public long endTime;
}
