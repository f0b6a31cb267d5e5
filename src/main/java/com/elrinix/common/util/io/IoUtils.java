package com.elrinix.common.util.io;

import java.io.Closeable;

/**
 * IO工具
 *
 */
public final class IoUtils {

    /**
     * Closes quietly: a null stream is ignored and an exception from close is swallowed.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
