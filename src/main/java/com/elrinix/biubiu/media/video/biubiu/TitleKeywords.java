/*
 * Shared keyword array; while it is null, the title edit text falls back to its resource array.
 */
package com.elrinix.biubiu.media.video.biubiu;

public final class TitleKeywords {

    public static String[] keywords;
}
