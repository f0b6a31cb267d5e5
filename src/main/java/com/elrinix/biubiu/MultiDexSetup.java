package com.elrinix.biubiu;

/**
 * Holder type; its multidex callback is MultiDexSetup$1.
 */
public final class MultiDexSetup {
}
