/*
 * Collects device runtime facts once per process and reports them as the aggregated
 * "app"/"runtime" stat. The facts are the OS level, CPU count, memory figures, process tag,
 * low-RAM flag, Glide's computed memory cache and bitmap pool sizes, and the music volume and
 * ringer mode. The volume readings taken there stay in static fields, so reportVolumeStats can
 * later report them beside fresh readings as "app"/"volume". reportVolumeStatsDelayed schedules
 * that report on a worker thread.
 */
package com.elrinix.biubiu;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.base.util.RuntimeUtils;
import com.elrinix.common.util.thread.ThreadUtil;

import java.util.HashMap;

public final class RuntimeStatHelper {
    /**
     * Set before any data is collected, so later calls return at once even if the collection
     * throws.
     */
    private static boolean hasReported = false;

    public static void reportRuntimeStats() {
        if (!hasReported) {
            hasReported = true;

            HashMap<String, String> sysInfo = new HashMap<>();
            sysInfo.put("os", String.valueOf(android.os.Build.VERSION.SDK_INT));
            sysInfo.put("cpus", String.valueOf(RuntimeUtils.getCpuCount()));
            sysInfo.put("sys_availmem", String.valueOf(RuntimeUtils.getAvailableMemory()));
            sysInfo.put("app_maxmem", String.valueOf(RuntimeUtils.getMaxMemory()));
            sysInfo.put("proinfo", RuntimeUtils.getProcessTag(AppGlobals.getContext()));

            Context context = AppGlobals.getContext();
            boolean isLowRamDevice = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice();
            // Glide works out these cache and pool sizes from this device's memory and screen.
            MemorySizeCalculator sizeCalculator = new MemorySizeCalculator.Builder((context)).build();
            int memoryCacheSize = sizeCalculator.getMemoryCacheSize();
            int bitmapPoolSize = sizeCalculator.getBitmapPoolSize();
            sysInfo.put("is_low", String.valueOf(isLowRamDevice));
            sysInfo.put("mem_size", String.valueOf(memoryCacheSize));
            sysInfo.put("bmp_size", String.valueOf(bitmapPoolSize));

            //volume stat
            startVolume = RuntimeUtils.getMusicStreamVolume();
            maxVolume = RuntimeUtils.getMusicMaxVolume();
            startMode = RuntimeUtils.getRingerMode();
            sysInfo.put("cur_volume", String.valueOf(startVolume));
            sysInfo.put("max_volume", String.valueOf(maxVolume));
            sysInfo.put("cur_mode", String.valueOf(startMode));

            StatReporter.reportAggregated("app", "runtime", sysInfo);
        }
    }

    /**
     * The start values stay -1 until reportRuntimeStats runs, so an earlier volume report sends
     * "-1" for them.
     */
    private static int startVolume = -1;
    private static int maxVolume = -1;
    private static int startMode = -1;

    public static void reportVolumeStats() {
        HashMap<String, String> map = new HashMap<>();

        map.put("cur_volume", String.valueOf(startVolume));
        map.put("max_volume", String.valueOf(maxVolume));
        map.put("cur_mode", String.valueOf(startMode));


        // The keys ending in "2" hold the current readings, reported beside the start values.
        map.put("cur_volume2", String.valueOf(RuntimeUtils.getMusicStreamVolume()));
        map.put("max_volume2", String.valueOf(RuntimeUtils.getMusicMaxVolume()));
        map.put("cur_mode2", String.valueOf(RuntimeUtils.getRingerMode()));

        StatReporter.reportAggregated("app", "volume", map);
    }

    public enum STAGE {
        ENTER_HOME_PAGE,
    }

    public static void reportVolumeStatsDelayed(long delay) {
        // A negative delay is clamped to 0, so the report runs as soon as the worker gets to it.
        if (delay < 0) {
            delay = 0;
        }
        ThreadUtil.executeDelayed(0, new Runnable() {
            @Override
            public void run() {
                RuntimeStatHelper.reportVolumeStats();
            }
        }, delay);
    }

}
