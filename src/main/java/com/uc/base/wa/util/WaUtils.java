package com.uc.base.wa.util;

import com.uc.base.wa.app.WaApp;
import com.uc.base.wa.config.ConfigManager;
import com.uc.base.wa.prefs.SharedPrefsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Files and lines of WA. A record or head is one line of key=value fields joined by '`'; a value
 * holding a control character or '`' is Base64-encoded.
 */
public final class WaUtils {
    public static final String DATA_SUFFIX = ".wa";
    private static final long TRACE_KEEP_TIME = 24L * 60L * 60L * 1000L;

    private WaUtils() {
    }

    /**
     * The upload directory of a type, created if missing; null before WaApp.init.
     */
    public static String getFileDir(int type) {
        WaApp app = WaApp.getInstance();
        if (app == null) {
            return null;
        }
        File dir = new File(app.getDataDir() + "/wa/data_" + type);
        dir.mkdirs();
        return dir.getPath();
    }

    /**
     * Data files of the directories, oldest first (their names start with the write time).
     */
    public static List<File> listDataFiles(List<String> dirs) {
        List<File> files = new ArrayList<File>();
        for (String dir : dirs) {
            File[] children = dir == null ? null : new File(dir).listFiles();
            if (children == null) {
                continue;
            }
            Arrays.sort(children);
            for (File child : children) {
                if (child.isFile() && child.getName().endsWith(DATA_SUFFIX)) {
                    files.add(child);
                }
            }
        }
        return files;
    }

    /**
     * An uploaded file kept in the trace directory is deleted after a day, or at once when no
     * tester is set.
     */
    public static void cleanFile(File file) {
        if (file == null || !file.isFile()) {
            return;
        }
        if (ConfigManager.getTester() == null || System.currentTimeMillis() - file.lastModified() > TRACE_KEEP_TIME) {
            file.delete();
        }
    }

    /**
     * Adds "sv_left_files", the number of data files still waiting, when there are any.
     */
    public static void collectStats(HashMap<String, String> stats) {
        List<String> dirs = new ArrayList<String>();
        for (int type : ConfigManager.uploadTypes) {
            dirs.add(getFileDir(type));
        }
        int left = listDataFiles(dirs).size();
        if (left > 0) {
            stats.put("sv_left_files", String.valueOf(left));
        }
    }

    public static String formatLine(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('`');
            }
            sb.append(SharedPrefsUtil.encodeIfInvalid(entry.getKey())).append('=')
                    .append(SharedPrefsUtil.encodeIfInvalid(entry.getValue()));
        }
        return sb.toString();
    }
}
