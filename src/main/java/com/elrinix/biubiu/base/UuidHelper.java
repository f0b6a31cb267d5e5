/*
 * getUuid returns one random UUID fixed at class load for the whole process; randomUuid makes a
 * new one per call.
 */
package com.elrinix.biubiu.base;

import java.util.UUID;

/**
 * @ClassName: UuidHelper
 */
public final class UuidHelper {

    private static String uuid = (UUID.randomUUID().toString());

    public static String getUuid() {
        return uuid;
    }

    public static String randomUuid() {
        return (UUID.randomUUID().toString());
    }
}
