/*
 * Finds the name of the current process and keeps it in a static field after the first lookup.
 * getProcessName returns the cached value if there is one; otherwise readProcessName first looks
 * for this pid among the ActivityManager's running processes, then falls back to reading
 * /proc/<pid>/cmdline. When both lookups fail, or context is null, the result is an empty string.
 */
package com.uc.sdk.ulog;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.util.Iterator;
import java.util.List;

public final class ProcessNameUtil {

    /**
     * Null means no lookup has run yet; an empty result is stored as well.
     */
    private static String cachedProcessName = null;

    // Public
    /*-------------------------------------------------------------------*/

    public static String getProcessName(Context context) {
        String processName;
        // An empty string is non-null, so a failed lookup is returned from the cache and not
        // retried.
        if (cachedProcessName != null) {
            processName = cachedProcessName;
        } else {
            processName = readProcessName(context);
            cachedProcessName = processName;
        }
        return processName;
    }

    // Internal
    /*-------------------------------------------------------------------*/

    private static String readProcessName(Context context) {
        String processName = "";
        int pid = android.os.Process.myPid();
        // With a null context or a non-positive pid, both lookups are skipped and "" is returned.
        if (context != null && pid > 0) {
            ActivityManager am =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> procInfos =
                        am.getRunningAppProcesses();
                if (procInfos != null) {
                    ActivityManager.RunningAppProcessInfo procInfo = null;
                    try {
                        Iterator<ActivityManager.RunningAppProcessInfo> iter = procInfos.iterator();
                        while (iter.hasNext()) {
                            procInfo = iter.next();
                            if (procInfo.pid == pid) {
                                break;
                            } else {
                                // Clearing procInfo here means a loop that ends without a matching
                                // pid leaves it null.
                                procInfo = null;
                            }
                        }
                    } catch (Exception ex) {
                        // Discards any entry picked up before the exception, so a non-matching
                        // process is never used.
                        procInfo = null;
                        Log.e("ULog.ULogUtil", "getProcessNameInternal exception:" + ex.getMessage());
                    }
                    if (procInfo != null) {
                        processName = procInfo.processName;
                        return processName;
                    }
                }
            }
            // Fall back to the process command line; the name ends at the first non-ASCII or NUL byte.
            byte[] buff = new byte[128];
            FileInputStream in = null;
            try {
                String filename = "/proc/" + pid + "/cmdline";
                in = new FileInputStream(filename);
                int len = in.read(buff);
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        // Java bytes are signed, so bytes 0x80 and above read as negative and fail
                        // the <= 0 test. For "com.app:push" followed by NUL, len becomes 12.
                        if (buff[i] > 127 || buff[i] <= 0) {
                            len = i;
                            break;
                        }
                    }
                    // Names longer than the 128-byte buffer come back cut short.
                    processName = new String(buff, 0, len);
                }
            } catch (Exception ex) {
                Log.e("ULog.ULogUtil", "getProcessNameInternal exception:" + ex.getMessage());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ex) { }
                }
            }
        }
        return processName;
    }
}
