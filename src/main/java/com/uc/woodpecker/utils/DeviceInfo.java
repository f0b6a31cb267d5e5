/*
 * Gathers device facts for the rest of the library: screen size and density, Android ID, telephony
 * device ID, CPU core count, CPU ABI, total memory and a root check. The device ID, core count,
 * ABI and memory getters compute once and cache the value in a static field guarded by a matching
 * loaded flag, so every later call returns the first answer, even a fallback one. System services
 * are reached through a context stored by initScreenMetrics, which ContextManager.init calls, or
 * borrowed from ContextManager.context when getDeviceId runs first. Errors go to ErrorReporter and
 * are replaced with defaults such as 1 core, an empty ABI or 0 memory.
 */
package com.uc.woodpecker.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.elrinix.common.util.io.IoUtils;
import com.elrinix.common.util.text.StringUtil;
import com.uc.woodpecker.secure.XorEncryptor;
import com.uc.woodpecker.thread.ThreadDispatcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

public final class DeviceInfo {
    private static int cpuCount = 1;
    private static Context context = null;
    /**
     * Base directory for saveUserData; nothing in this class assigns it, so a caller must set it
     * before an ID is saved, or the path will start with the text null.
     */
    public static String cacheRootDir = null;
    private static boolean cpuAbiLoaded = false;
    private static String cpuAbi = "";
    private static int cpuFrequency = 0;
    private static boolean memInfoLoaded = false;
    private static long totalMemory = 0;

    // 屏幕最小边像素大小
    public static int screenMinSize;
    // 屏幕最大边像素大小
    public static int screenMaxSize;
    // 屏幕密度(取整)
    public static int screenDensity;

    /**
     * A null argument keeps the context that was already stored, so the metrics can be refreshed
     * later, but a context must have been stored at some point. Min and max are taken across width
     * and height so they stay the same in either orientation, and density is truncated, so 2.75
     * becomes 2.
     */
    public static void initScreenMetrics(Context context) {
        if (context != null) {
            DeviceInfo.context = context;
        }
        WindowManager wm = (WindowManager) DeviceInfo.context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        screenMinSize = Math.min(metrics.widthPixels, metrics.heightPixels);
        screenMaxSize = Math.max(metrics.widthPixels, metrics.heightPixels);
        screenDensity = (int) metrics.density;
    }

    private static boolean androidIdLoaded = false;
    private static String androidId = "";
    private static boolean androidIdCached = false;

    /**
     * Reads again on every call. This needs context, which is set by initScreenMetrics or
     * getDeviceId.
     */
    public static String getAndroidId() {
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        return androidId;

    }

    private static String macAddress = "";
    private static boolean deviceIdLoaded = false;
    private static String deviceId = "";

    /**
     * 获取设备ID，需要权限 android.permission.READ_PHONE_STATE。
     *
     * @return 设备ID；获取不到时返回字符串 "null"
     */
    public static String getDeviceId() {
        // Borrows ContextManager's context when none was stored here; without either one, the call
        // throws.
        if (context == null) {
            context = ContextManager.context;
        }
        if (context == null) {
            throw new RuntimeException(
                    "context has not been initialized! " + "You MUST call this only after initialize() is invoked.");
        }
        // The read happens once per process: the loaded flag is set even when the result is the
        // string "null", so a failed read is not retried.
        if (!deviceIdLoaded && context != null) {
            deviceId = readDeviceId();
            boolean saveAgain = false;

            if (TextUtils.isEmpty(deviceId)) {
                // A second read is tried when the first comes back empty. Only an ID obtained on
                // this retry is written to storage, and that write is posted through
                // ThreadDispatcher instead of running on the calling thread.
                deviceId = readDeviceId();
                saveAgain = true;

            }
            if (TextUtils.isEmpty(deviceId)) {

                deviceId = "null";
            } else if (saveAgain) {
                ThreadDispatcher.post(0, new Runnable() {

                    @Override
                    public void run() {
                        saveUserData(deviceId);
                    }
                });
            }

            deviceIdLoaded = true;
        }
        return deviceId;
    }

    /**
     * Stores the ID XOR-encrypted with XorEncryptor.keyA in the userdata folder under
     * cacheRootDir, using FileUtils.saveFile's temp-file-then-rename write. An empty ID, or a null
     * result from encryption, writes nothing.
     */
    public static void saveUserData(String id) {
        if (!StringUtil.isEmpty(id)) {
            final byte[] data = XorEncryptor.xorEncrypt(id.getBytes(), XorEncryptor.keyA);

            StringBuilder path = new StringBuilder();
            path.append(cacheRootDir).append("/UCMobile/userdata/");

            if (data != null) {
                FileUtils.saveFile(new String(path), "8B277D535A8C846BDDD370A589B9D93C3B2B6247", data, data.length);
            }
        }
    }

    /**
     * Any exception, such as a missing phone-state permission, is reported, and null is returned
     * so getDeviceId can retry or fall back.
     */
    private static String readDeviceId() {
        String did = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            did = tm.getDeviceId();
        } catch (Exception e) {
            ErrorReporter.reportThrowable(e);
        }
        return did;
    }

    private static boolean cpuCountLoaded = false;

    public static int getCpuCount() {
        if (cpuCountLoaded) {
            return cpuCount;
        }

        try {
            /**
             * Gets the number of cores available in this device, across all processors.
             * Requires: Ability to peruse the filesystem at "/sys/devices/system/cpu"
             *
             * @return The number of cores, or 1 if failed to get result
             */
            class CpuFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    // Check if filename is "cpu", followed by one or more digits
                    try {
                        if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                            return true;
                        }
                    } catch (Throwable t) {
                        ErrorReporter.reportThrowable(t);
                    }
                    return false;
                }
            }

            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuFilter());
            cpuCount = files == null ? 0 : files.length;
            // An unreadable directory or zero matches falls back to 1, and the loaded flag below
            // caches even that fallback.
            if (cpuCount <= 0) {
                cpuCount = 1;
            }
        } catch (Throwable t) {
            ErrorReporter.reportThrowable(t);
        }
        cpuCountLoaded = true;
        return cpuCount;
    }

    private static boolean macAddressLoaded = false;

    public static String getCpuAbi() {
        if (cpuAbiLoaded) {
            return cpuAbi;
        }
        BufferedReader cmdLine = null;
        String cmd = null;
        // getprop runs only outside API levels 14 to 16. On those levels, or when its output names
        // neither x86 nor armeabi-v7a, cpuAbi stays empty and the os.arch check below decides.
        if (Build.VERSION.SDK_INT < 14 || Build.VERSION.SDK_INT > 16) {
            try {
                cmd = "getprop ro.product.cpu.abi";
                Process process = Runtime.getRuntime().exec(cmd);
                cmdLine = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line = cmdLine.readLine();
                if (line != null && line.contains("x86")) {
                    cpuAbi = "x86";
                } else if (line != null && line.contains("armeabi-v7a")) {
                    cpuAbi = "armv7";
                }
            } catch (Throwable t) {
                // 读取失败时改用 os.arch
            } finally {
                IoUtils.close(cmdLine);
            }
        }
        if (TextUtils.isEmpty(cpuAbi)) {
            try {
                // os.arch is lowercased and i686 is mapped to x86; any other value is returned as
                // it is.
                cpuAbi = System.getProperty("os.arch");
                if (cpuAbi != null) {
                    cpuAbi = cpuAbi.toLowerCase();
                    if (cpuAbi != null && cpuAbi.contains("i686")) {
                        cpuAbi = "x86";
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        // The os.arch property can be absent, so null becomes an empty string before it is cached.
        if (cpuAbi == null) {
            cpuAbi = "";
        }
        cpuAbiLoaded = true;
        return cpuAbi;
    }



    /**
     * @return 总内存(读取 /proc/meminfo 第一行)，读取失败时为 0
     */
    public static long getTotalMemory() {
        // Parses the second whitespace-separated token of the first line. A line such as
        // "MemTotal: 3882816 kB" yields 3882816, in the kB unit the file reports.
        if (memInfoLoaded) {
            return totalMemory;
        }
        FileReader fr = null;
        BufferedReader reader = null;

        try {
            fr = new FileReader("/proc/meminfo");
            reader = new BufferedReader(fr, 8192);
            String line = reader.readLine();
            reader.close();
            String[] datas = null;
            if (line != null) {
                datas = line.split("\\s+");
            }
            if (datas != null) {
                if (datas.length > 1) {
                    String sTotal = datas[1];
                    if (sTotal != null) {
                        totalMemory = Long.parseLong(sTotal.trim());
                    }
                }
            }
            fr.close();
        } catch (Exception e) {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            ErrorReporter.reportThrowable(e);
        }
        if (totalMemory < 0) {
            totalMemory = 0;
        }
        memInfoLoaded = true;
        return totalMemory;
    }

    private static boolean networkLoaded = false;

    private static double displayScale = 0.0;
    private static boolean storageLoaded = false;

    /**
     * @return 屏幕短边大小
     */
    public static int getScreenMin() {
        // Compares the two public fields instead of trusting their names, so it returns the
        // smaller one even if they were assigned directly.
        return screenMinSize < screenMaxSize ? screenMinSize : screenMaxSize;
    }

    /**
     * @return 屏幕长边大小
     */
    public static int getScreenMax() {
        return screenMinSize > screenMaxSize ? screenMinSize : screenMaxSize;
    }


    private static int networkType = -1;

    /**
     * Checked fresh on every call, with no caching; the result is true when an su file exists at
     * either path.
     */
    public static boolean isDeviceRooted() {
        return new File("system/bin/su").exists() || new File("system/xbin/su").exists();
    }

    private static String osVersion = "";
    private static String model = "";
    private static String manufacturer = "";
}
