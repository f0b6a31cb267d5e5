/*
 * Static storage layout: one root folder name, a size cap of 50*1024*1024 = 52,428,800 bytes, and
 * four subfolder paths.
 */
package com.garbeto.media.constant;

public final class StoragePaths {
    public static String rootDirName = "lfvideo";
    public static int maxFileSize= 50 * 1024 * 1024;

    /**
     * Built once when the class initializes, so changing rootDirName later leaves these paths
     * unchanged.
     */
    public static String videoDir = "/" + rootDirName + "/Video/";
    public static String audioDir = "/" + rootDirName + "/Audio/";
    public static String imageDir = "/" + rootDirName + "/Image/";
    public static String saveDir = "/" + rootDirName + "/Save/";

}
