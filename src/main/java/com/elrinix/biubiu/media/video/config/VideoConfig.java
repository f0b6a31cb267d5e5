/*
 * Parses two semicolon-separated key:value strings into one map on first use and serves recording
 * limits, size, bitrate and camera toggles from it. When a key is missing or not numeric, the
 * getters fall back to VideoConstants values or to fixed defaults. Basic getters trigger
 * parseBasicConfig and camera toggles trigger parseExtraConfig. Separate static helpers derive a
 * square record size from the screen and pick a bitrate, writing both into media library builders;
 * InstanceHolder supplies the shared instance.
 */
package com.elrinix.biubiu.media.video.config;

import android.util.Pair;

import com.garbeto.media.facade.record.CameraConfiguration;
import com.elrinix.biubiu.media.video.constants.VideoConstants;
import com.elrinix.common.util.device.DisplayUtil;
import com.elrinix.common.util.text.StringUtil;

import java.util.HashMap;

public final class VideoConfig {
    /**
     * the config string has controlled format:
     * basicConfig : seprated with ";", and K-V pair with ":", like "k1:v1;k2:v2"
     *
     * key minTime set min time for recording
     * key maxTime set max time for recording
     * key reso_width set video width pixel resolution
     * key reso_height set video height pixel resolution
     * key bps set recording biterate
     */

    public String basicConfig;
    /**
     * Uses the same semicolon and colon format as basicConfig and is read only by
     * parseExtraConfig, into the shared configMap.
     */
    public String extraConfig;
    /**
     * Both parsers write here, so a key present in both strings ends up with whichever value was
     * parsed last.
     */
    public HashMap<String, String> configMap = new HashMap<>();
    /**
     * Static flags, set only after a non-empty string is parsed: an empty config is checked again
     * on every getter call, but once a string is parsed, later edits to it are never read.
     */
    private static boolean basicParsed = false;
    private static boolean extraParsed = false;

    private void parseBasicConfig() {
        if (!basicParsed) {
            if (!StringUtil.isEmpty(basicConfig)) {
                String[] kvArrays = basicConfig.split(";");
                for (String item : kvArrays) {
                    if (StringUtil.isNotEmpty(item)) {
                        // Example: "minTime:3000;maxTime:15000" yields minTime=3000 and
                        // maxTime=15000; "a:b:c" splits into three parts and "k:" into one part,
                        // because split drops trailing empty strings, so both are skipped.
                        String[] arr = item.split(":");
                        if (arr.length == 2 && StringUtil.isNotEmpty(arr[0])) {
                            configMap.put(arr[0], arr[1]);
                        }
                    }
                }
                basicParsed = true;
            }
        }
    }

    public final void parseExtraConfig() {
        if (!extraParsed) {
            if (!StringUtil.isEmpty(extraConfig)) {
                String[] arrays = extraConfig.split(";");
                for (String segment : arrays) {
                    String[] arr = segment.split(":");
                    if (arr.length == 2 && StringUtil.isNotEmpty(arr[0])) {
                        configMap.put(arr[0], arr[1]);
                    }
                }
                extraParsed = true;
            }
        }
    }

    /**
     * Long.parseLong throws NumberFormatException on null or non-numeric text, so a missing key
     * also yields the default.
     */
    private static Long parseLongOr(String strValue, long defaultValue) {
        try {
            return Long.parseLong(strValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    private VideoConfig() {}

    public final long getMinTime() {
        parseBasicConfig();
        String s = configMap.get("minTime");
        // Shares the minTime key with getDefaultMinTime; the two differ only in the fallback, 2500
        // here versus 3000 there.
        return parseLongOr(s, VideoConstants.MIN_TIME_FALLBACK);
    }
    public final long getMaxTime() {
        parseBasicConfig();
        String s = configMap.get("maxTime");
        // The fallback here is 15500, against 15000 in getDefaultMaxTime.
        return parseLongOr(s, VideoConstants.MAX_TIME_FALLBACK);
    }

    /**
     * here default config max 15 seconds, and min 3 seconds
     */
    public final long getDefaultMinTime() {
        parseBasicConfig();
        String s = configMap.get("minTime");
        return parseLongOr(s, VideoConstants.DEFAULT_MIN_TIME);
    }
    public final long getDefaultMaxTime() {
        parseBasicConfig();
        String s = configMap.get("maxTime");
        return parseLongOr(s, VideoConstants.DEFAULT_MAX_TIME);
    }

    public final int getWidth() {
        parseBasicConfig();
        String s = configMap.get("reso_width");
        return parseIntOr(s, VideoConstants.DEFAULT_WIDTH);
    }

    public final int getHeight() {
        parseBasicConfig();
        String s = configMap.get("reso_height");
        return parseIntOr(s, VideoConstants.DEFAULT_HEIGHT);
    }

    public final int getBitrate() {
        parseBasicConfig();
        String s = configMap.get("bps");
        return parseIntOr(s, VideoConstants.DEFAULT_BITRATE);
    }

    /**
     * pesudo code:
     * minLength >= 1080 -> 1008
     * minLength >= 960 -> 960
     * minLength >= 864 -> 864
     * fallback:
     * align down to multiple of 16, capped at 720
     *
     * @param width input width
     * @param hight input height
     * @return (width, height) same, in square 1:1
     */
    public static Pair<Integer, Integer> computeResolution(int width, int hight) {
        // Example: 1080x1920 gives 1008; 800x1280 aligns to 800 and is then capped at 720; 700
        // aligns down to 688. The cap only matters from 720 to 863, since 864 and above take an
        // earlier branch.
        int minSize = Math.min(width, hight);

        Pair<Integer, Integer> result;
        if (minSize >= 1080) {
            result = new Pair<>(1008, 1008);
        } else if (minSize >= 960) {
            result = new Pair<>(960, 960);
        } else if (minSize >= 864) {
            result = new Pair<>(864, 864);
        } else {
            int aligned = minSize/16 * 16;  //align down to multiple of 16
            if (aligned >= 720) aligned = 720;   // calibrate 720
            result = new Pair<>(aligned, aligned);
        }

        return result;
    }

    public static Pair<Integer, Integer> computeResolutionTier(int width, int height){
        // square (1:1) record size picked from fixed tiers
        Pair<Integer, Integer> recordSize;
        // Unlike computeResolution, sizes below 864 snap to 720, 672 or 624, so 700 gives 672 and
        // any size under 672, however small, gives 624.
        int minSize = Math.min(width, height);

        if (minSize >= 1080) {
            recordSize = new Pair<>(1008, 1008);
        } else if (minSize >= 960) {
            recordSize = new Pair<>(960, 960);
        } else if (minSize >= 864) {
            recordSize = new Pair<>(864, 864);
        } else if (minSize >= 724) {
            recordSize = new Pair<>(720, 720);
        } else if (minSize >= 672) {
            recordSize = new Pair<>(672, 672);
        } else {
            recordSize = new Pair<>(624, 624);
        }
        return recordSize;
    }

    private static Pair<Integer, Integer> getPreviewSize() {
        int displayWidth = DisplayUtil.getScreenWidth();
        int displayHeight = DisplayUtil.getScreenHeight();
        // computeResolution uses only the smaller side, so screen orientation does not change the
        // result.
        return computeResolution(displayWidth, displayHeight);
    }

    public static void applyMediaConfig(com.garbeto.media.config.VideoConfig.Builder cfgBuilder) {
        Pair<Integer, Integer> recordSize = getPreviewSize();
        cfgBuilder.setSize(recordSize.first, recordSize.second);

        // set different bitrate
        int sw = DisplayUtil.getScreenWidth();
        int sh = DisplayUtil.getScreenHeight();
        // Bitrate tiers by screen size: a width of 1080 or more gives 6000, 720x1280 gives 3200,
        // 480x854 gives 2400, and 800x1280 falls through to 4800.
        if (sw >= 1080) {
            cfgBuilder.bitRate = 6000;
        } else if (sw <= 720 && sh <= 1280) {
            if (sw <= 480 && sh <= 864) {
                cfgBuilder.bitRate = 2400;
            } else {
                cfgBuilder.bitRate = 3200;
            }
        } else {
            cfgBuilder.bitRate = 4800;
        }
    }

    public static void applyCameraConfig(CameraConfiguration.Builder cfg) {
        Pair<Integer, Integer> recordSize = getPreviewSize();
        // first and second come from the same square pair, so assigning them crosswise still sets
        // width equal to height.
        cfg.width = recordSize.second;
        cfg.height = recordSize.first;
    }

    public static final class InstanceHolder {
        /**
         * Created when InstanceHolder is first initialized; JVM class initialization makes that
         * creation happen once, even across threads.
         */
        private static VideoConfig _instance = new VideoConfig();

        public static VideoConfig getInstance() {
            return _instance;
        }
    }

    public final boolean isCameraBtnEnabled() {
        parseExtraConfig();
        String s = configMap.get("camera_btn");
        // Enabled only when camera_btn parses to exactly 1; a missing or non-numeric value
        // defaults to enabled, while camera_speed below defaults to disabled.
        return 1 == parseIntOr(s, 1);
    }

    public final boolean isCameraSpeedEnabled() {
        parseExtraConfig();
        String s = configMap.get("camera_speed");
        return 1 == parseIntOr(s, 0);
    }

    /**
     * Integer.parseInt rejects null with NumberFormatException, which the catch turns into the
     * default.
     */
    public static int parseIntOr(String strValue, int defaultValue) {
        try {
            return Integer.parseInt(strValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
