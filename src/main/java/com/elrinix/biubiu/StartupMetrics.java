/*
 * Collects named wall-clock marks during app start-up and turns them into one "start_up_step"
 * event. start creates the mark and extra-parameter maps and records start_time. markTime,
 * markTimeIfSource and putExtra add to those maps only while they exist. report stops page-source
 * tracking, then computes durations in a posted task and clears everything, so later marks are
 * ignored until start runs again. A mark that was never recorded reads as 0 through getTime.
 */
package com.elrinix.biubiu;

import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.thread.ThreadUtil;
import com.elrinix.xlib.log.Logger;

import java.util.HashMap;

public final class StartupMetrics {
    /**
     * Null before start and again after a report task has run; each key keeps the first time
     * recorded for it.
     */
    private static HashMap<String, Long> timestamps;
    private static HashMap<String, String> extraParams;
    private static String pageSource;

    /**
     * Independent of the marks: resetCounter sets it to 0 and incrementCounter returns the value
     * after adding one, so the first call after a reset returns 1.
     */
    private static int counter = 0;

    /**
     * Cleared by report; after that, setPageSource, markTimeIfSource and further report calls do
     * nothing until start sets it again.
     */
    private static boolean enabled = true;

    public static void resetCounter() {
        counter = 0;
    }

    public static int incrementCounter() {
        counter++;
        return StartupMetrics.counter;
    }

    public static synchronized void putExtra(String key, String value) {
        if (StartupMetrics.extraParams != null && StringUtil.isNotEmpty(key) && StringUtil.isNotEmpty(value)) {
            StartupMetrics.extraParams.put(key, value);
        }
    }

    public static void start() {
        timestamps = new HashMap<>();
        extraParams = new HashMap<>();
        timestamps.put("start_time", Long.valueOf(System.currentTimeMillis()));
        enabled = true;
    }

    public static synchronized void markTime(String key) {
        // The containsKey check keeps the first time for a key, so marking the same key again does
        // not move it.
        if (timestamps != null && !timestamps.containsKey(key)) {
            timestamps.put(key, System.currentTimeMillis());
        }
    }

    public static void setPageSource(String spm) {
        // Only the first spm given after start, or after the last report task, is kept.
        if (enabled && pageSource == null) {
            pageSource =  spm;
        }
    }

    public static void markTimeIfSource(String spm, String key) {
        if (enabled) {
            // Records the mark only when spm matches the saved page source, so marks coming from
            // other pages are skipped.
            if(StringUtil.isEqual(pageSource, spm) && timestamps != null && !timestamps.containsKey(key)) {
                timestamps.put(key, System.currentTimeMillis());
            }
        }
    }

    public static synchronized void report() {

        if (enabled) {
            // If neither a first-load success nor a failure has been marked yet, the task waits
            // 3000 ms so one of them can still arrive; otherwise the delay is 0.
            long delayTime = 0L;
            if (timestamps != null) {
                long firstLoadSuccess = getTime("biu_first_load_success");
                if ((getTime("biu_first_load_fail") == 0L) && (firstLoadSuccess == 0L)) {
                    delayTime = 3000L;
                }
            }
            // Set before the task is posted, so a second report call cannot post another task.
            enabled = false;

            ThreadUtil.postDelayed(1, new Runnable() {
                public void run() {
                    // The map is checked again because the task runs later, on another thread.
                    if (StartupMetrics.timestamps != null) {
                        HashMap map = new HashMap();
                        long appStart = StartupMetrics.getTime("start_time");
                        long splashOnCreate = StartupMetrics.getTime("splash_create");
                        long splashOnFinally = StartupMetrics.getTime("splash_go_home");
                        long firstLoadStart = StartupMetrics.getTime("biu_first_load_start");
                        long firstLoadSuccess = StartupMetrics.getTime("biu_first_load_success");
                        long firstLoadFail = StartupMetrics.getTime("biu_first_load_fail");

                        long splashUntilFirstFrame = StartupMetrics.getTime("splash_go_home");
                        long splashUntilFirstImage = StartupMetrics.getTime("first_video_first_frame");
                        long firstImageLoadStart = StartupMetrics.getTime("first_video_load_image_start");
                        long firstImageLoadSuccess = StartupMetrics.getTime("first_video_load_image_success");
                        long firstImageLoadFail = StartupMetrics.getTime("first_video_load_image_failed");

                        // Each duration is the difference of two marks; for example, start_time
                        // 1000 and splash_create 1400 give init_tm 400.
                        map.put("init_tm", String.valueOf(splashOnCreate - appStart));

                        map.put("splash_tm", String.valueOf(splashUntilFirstFrame - splashOnCreate));
                        map.put("first_frame_tm", String.valueOf(splashUntilFirstImage - splashOnCreate));

                        // Result code: 0 when the load succeeded, 1 when only a failure was
                        // marked, -1 when neither was marked.
                        int rst = -1;
                        if (firstLoadSuccess > 0L) {
                            rst = 0;
                            map.put("biu_load_tm", String.valueOf(firstLoadSuccess - firstLoadStart));
                        } else if (firstLoadFail > 0L) {
                            rst = 1;
                        }

                        map.put("biu_load_rst", String.valueOf(rst));
                        // True only when the first data load finished before splash_go_home; if
                        // splash_go_home was never marked it reads as 0 and this is false.
                        boolean success = firstLoadSuccess > 0L && firstLoadSuccess < splashOnFinally;
                        map.put("data_loaded_in_splash", String.valueOf(success));
                        long firstLoadFailNoNet = StartupMetrics.getTime("biu_first_load_fail_no_net");
                        if (firstLoadFailNoNet > 0L) {
                            map.put("data_load_fail_no_net", "1");
                        }

                        rst = -1;
                        if (firstImageLoadSuccess > 0L) {
                            rst = 0;
                            map.put("first_image_load_tm", String.valueOf(firstImageLoadSuccess - firstImageLoadStart));
                        } else if (firstImageLoadFail > 0L) {
                            rst = 1;
                        }

                        map.put("first_image_load_rst", String.valueOf(rst));
                        map.put("first_image_show_tm", String.valueOf(firstImageLoadSuccess - splashOnCreate));

                        // A zero splash_go_home means the splash screen never handed over to home.
                        boolean exitInSplash = splashOnFinally == 0L;
                        map.put("exit_in_splash", String.valueOf(exitInSplash));
                        if (success) {
                            long homePageCreateToImageTime = firstImageLoadStart - StartupMetrics.getTime("home_page_create");
                            map.put("home_load_tm", String.valueOf(homePageCreateToImageTime));
                        }
                        // 首页缓存
                        long cacheInsertStart = StartupMetrics.getTime("load_cache_start");
                        long cacheInsertEnd = StartupMetrics.getTime("load_cache_done");
                        long cacheGetTime;
                        // Cache timings are added only when both cache marks exist;
                        // idle_cache_time also needs get_cache_time.
                        if (cacheInsertStart > 0 && cacheInsertEnd > 0) {
                            long loadCacheTime = cacheInsertEnd - cacheInsertStart;
                            map.put("load_cache_time", String.valueOf(loadCacheTime));
                            // 预请求空闲等待时间
                            cacheGetTime = StartupMetrics.getTime("get_cache_time");
                            if (cacheGetTime > 0) {
                                long idleCacheTime = cacheGetTime - cacheInsertEnd;
                                map.put("idle_cache_time", String.valueOf(idleCacheTime));
                            }
                        }
                        // 缓存第一个视频显示时间
                        cacheGetTime = StartupMetrics.getTime("insert_cache_time");
                        if (cacheGetTime > 0 && firstLoadSuccess > 0) {
                            map.put("fast_show_video_time", String.valueOf(firstLoadSuccess - cacheGetTime));
                        }

                        if (!CollectionUtil.isMapEmpty(StartupMetrics.extraParams)) {
                            // Extra parameters are added last, so an extra with the same key as a
                            // computed value replaces that value.
                            map.putAll(StartupMetrics.extraParams);
                        }

                        Logger.debug("dev_tag", map.toString());
                        StatReporter.reportEvent("app", "start_up_step", map);
                        // Clearing both maps and the page source ends the session; a new one needs
                        // start.
                        StartupMetrics.timestamps.clear();
                        StartupMetrics.timestamps = null;

                        StartupMetrics.extraParams.clear();
                        StartupMetrics.extraParams = null;

                        pageSource = null;
                    }
                }
            }, delayTime);
        }
    }

    private static long getTime(String key) {
        // Reads the static map directly, so callers check first that timestamps is non-null.
        Object value = timestamps.get(key);
        return value instanceof Long ? ((Long)value).longValue() : 0L;
    }
}
