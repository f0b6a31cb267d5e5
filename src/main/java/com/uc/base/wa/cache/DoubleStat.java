package com.uc.base.wa.cache;

/**
 * A summed double and how many values it holds.
 */
public final class DoubleStat {
    public double value;
    public int count;

    public DoubleStat(double value, int count) {
        this.value = value;
        this.count = count;
    }
}
