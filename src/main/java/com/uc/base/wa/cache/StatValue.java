package com.uc.base.wa.cache;

/**
 * A value with its count and maximum.
 */
public final class StatValue {
    public double value;
    public int count;
    public double max;

    public StatValue(double value, int count, double max) {
        this.value = value;
        this.count = count;
        this.max = max;
    }
}
