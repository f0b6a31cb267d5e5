package com.elrinix.common.util.random;

import java.util.Random;

/**
 * 随机数工具
 *
 */
public final class RandomUtil {

    private static final Random RANDOM = new Random();

    /**
     * A random int in [min, max); min when the range is empty.
     */
    public static int nextInt(int min, int max) {
        if (max <= min) {
            return min;
        }
        return min + RANDOM.nextInt(max - min);
    }

    public static int randomInt(int min, int max) {
        return nextInt(min, max);
    }

    /**
     * A random long in [0, bound); 0 when bound is not positive.
     */
    public static long nextLong(long bound) {
        if (bound <= 0) {
            return 0;
        }
        long value = (long) (RANDOM.nextDouble() * bound);
        return value < bound ? value : bound - 1;
    }
}
