package com.elrinix.biubiu.media.video.constants;

/**
 * define constant config for video client
 */
public final class VideoConstants {
    /**
     * 300000 ms, which is five minutes.
     */
    public static long RECORD_TIMEOUT_MS = 5 * 60 * 1000;

    public static long MIN_SHORT_MS = 3 * 1000;  // 3s
    public static long MAX_LONG_MS = 60 * 1000; // 1min

    public static long SHORT_DURATION_MS = 3 * 1000; // 3s

    /*
     here allowed range set min time to 2.5 s and max time 15.5 s, while default time range from 3s to 15s.
     */
    public static int DEFAULT_WIDTH = 368;
    public static int DEFAULT_HEIGHT = 640;

    public static int DEFAULT_BITRATE = 4000;

    public static int DEFAULT_MIN_TIME = 3 * 1000;
    public static int DEFAULT_MAX_TIME = 15 * 1000;

    public static int MIN_TIME_FALLBACK = 2500;
    public static int MAX_TIME_FALLBACK = 15500;

    /**
     * 52428800 bytes.
     */
    public static int MAX_FILE_SIZE = 50 * 1024 * 1024;

    public static String APP_NAME = "Biubiu";
    /**
     * Each dir begins and ends with '/', as in "/Biubiu/Video/", so a file name can be appended
     * directly.
     */
    public static String VIDEO_DIR = "/" + APP_NAME + "/Video/";
    public static String AUDIO_DIR = "/" + APP_NAME + "/Audio/";

    public static String IMAGE_DIR = "/" + APP_NAME + "/Image/";
    public static String SAVE_DIR = "/" + APP_NAME + "/Save/";
    public static String TEMP_DIR = "/" + APP_NAME + "/Temp/";
    public static String FRAME_DIR = "/" + APP_NAME + "/Frame/";

    public static String VIDEO_TEMP_DIR = "/" + APP_NAME + "/VideoTemp/";

    public static String NO_MEDIA_FILE = ".nomedia";

    public static String VIDEO_POST_KEY = "video_post";

    public static String MUSIC_BEAN_KEY = "music_bean";

    public VideoConstants() {
    }
}
