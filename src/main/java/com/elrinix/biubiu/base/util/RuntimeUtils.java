/*
 * Reads device and process facts: CPU core count, available and VM-max memory, a cached process
 * tag, and music volume and ringer mode from AudioManager. System services come from AppGlobals,
 * except in getProcessTag, which uses the passed Context.
 */
package com.elrinix.biubiu.base.util;

import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Process;
import android.os.StrictMode;
import android.util.Log;

import com.elrinix.biubiu.base.AppGlobals;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Runtime utilities
 *
 */
public final class RuntimeUtils {

    /**
     * Empty until getProcessTag builds a tag; once set, it is returned without querying
     * ActivityManager again.
     */
    private static String cachedProcessTag = "";

    /**
     * calculate cpu cores
     */
    public static int getCpuCount() {
        int cpuCores = Runtime.getRuntime().availableProcessors();
        // Below API 17 the sysfs count is also read and the larger value wins; from API 17 on,
        // availableProcessors alone is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            int cpuCoreCountFromSys = getCpuCoreCountFromSys();
            cpuCores = Math.max(cpuCoreCountFromSys, cpuCores);
        }
        return cpuCores;
    }

    private static int getCpuCoreCountFromSys() {
        // Disk reads are allowed on this thread while listing sysfs, and the previous policy is
        // restored in finally even on failure.
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskReads();
        try {
            File dir = new File("/sys/devices/system/cpu/");
            final Pattern pattern = Pattern.compile("cpu[0-9]+");
            File[] cpuFiles = dir.listFiles(new FilenameFilter() {
                public boolean accept(File file, String name) {
                    return pattern.matcher(name).matches();
                }
            });
            // Counts entries named cpu followed by digits, so cpu0 to cpu7 give 8; a directory
            // that cannot be listed gives null and so 1.
            return Math.max(1, cpuFiles != null ? cpuFiles.length : 0);
        } catch (Throwable t) {
            Log.e("RuntimeUtils", "Failed to calculate accurate cpu count", t);

        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
        // Reached only after a caught failure, and always yields 1.
        return Math.max(1, 0);
    }

    /**
     * Get available memory size in mobile phone
     */
    public static long getAvailableMemory() {
        ActivityManager activityManager =
                (ActivityManager) AppGlobals.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // availMem is in bytes, as reported by ActivityManager.MemoryInfo.
        return memoryInfo.availMem;
    }

    /**
     * Get maximun allocatable memory size in virtual machine
     */
    public static long getMaxMemory() {
        return Runtime.getRuntime().maxMemory();
    }

    /**
     * Get current process's info tag
     */
    public static String getProcessTag(Context context) {
        if (context == null) {
            return "";
        }

        // Builds processName_pid_importance, such as app_1234_100; if no entry matches the pid,
        // the name is empty and importance stays -1, giving _1234_-1.
        String processTag = "";
        try {
            if (cachedProcessTag.equals("")) {
                int pid = Process.myPid();
                ActivityManager am = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> processes =
                        am.getRunningAppProcesses();

                int importance = -1;
                for (ActivityManager.RunningAppProcessInfo processInfo :
                        processes) {
                    if (processInfo.pid == pid) {
                        processTag = processInfo.processName;
                        importance = processInfo.importance;
                    }
                }

                cachedProcessTag = processTag
                        + "_" + pid + "_" + importance;
            }
        } catch (Throwable t) {
            // ignored
        }
        // On any caught failure the cache stays empty, so an empty string is returned and the next
        // call tries again.
        return cachedProcessTag;
    }

    /**
     * Get music stream's volume
     *
     */
    public static int getMusicStreamVolume() {
        AudioManager audio = (AudioManager) AppGlobals
                .getSystemService(Context.AUDIO_SERVICE);
        // Current index of STREAM_MUSIC; getMusicMaxVolume gives the top of the same scale.
        return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static int getMusicMaxVolume() {
        AudioManager audio = (AudioManager) AppGlobals
                .getSystemService(Context.AUDIO_SERVICE);
        return audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Get the device's ringer mode
     *
     */
    public static int getRingerMode() {
        AudioManager audioMgr = (AudioManager) AppGlobals.getSystemService(Context.AUDIO_SERVICE);
        // Returns one of AudioManager's RINGER_MODE_NORMAL, RINGER_MODE_VIBRATE or
        // RINGER_MODE_SILENT constants.
        return audioMgr.getRingerMode();
    }
}
