/*
 * Parallel arrays of filter name strings and icon resource IDs, indexed together.
 */
package com.elrinix.biubiu.media.video.ui.filter;

public final class FilterResources {
    public static final int[] filterNames = new int[0];
    public static final int[] filterIcons = new int[0];
}
