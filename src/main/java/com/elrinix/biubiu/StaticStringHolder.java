package com.elrinix.biubiu;

/**
 * Package-visible static string; null until something in the package assigns it.
 */
public final class StaticStringHolder {
    static String cachedValue;
}
