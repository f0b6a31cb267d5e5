/*
 * Stand-in for the UC ulog SDK (com.uc.sdk.ulog), which is not served. ULogSetup holds the one
 * setup of the process: log files named <PROCESS>_<yyyyMMdd>[_<n>].ulog in cacheDir (<filesDir>/ulog),
 * rolled over at maxFileSize and deleted after keepDays days. Lines start with
 * "yyyy-MM-dd HH:mm:ss.SSS", which getPeriodLogs uses to find the byte range of some hours.
 */
package com.uc.sdk.ulog;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ULogSetup {

    public static final class Builder {
        final Context context;
        public long maxFileSize = 5 * 1024 * 1024;
        public int keepDays = 7;
        public boolean logcatEnabled = true;
        public boolean writeToFile = true;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public ULogSetup build() {
            return new ULogSetup(this);
        }
    }

    private static volatile ULogSetup instance;
    private static volatile int logLevel = Log.VERBOSE;

    public final Context context;
    public final long maxFileSize;
    public final int keepDays;
    public final boolean logcatEnabled;
    public final boolean writeToFile;
    public final String cacheDir;

    private final SimpleDateFormat lineFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
    private Writer writer;
    private File currentFile;

    private ULogSetup(Builder builder) {
        this.context = builder.context;
        this.maxFileSize = builder.maxFileSize;
        this.keepDays = builder.keepDays;
        this.logcatEnabled = builder.logcatEnabled;
        this.writeToFile = builder.writeToFile;
        this.cacheDir = context.getFilesDir() + "/ulog";
    }

    /**
     * Only the first setup is kept. Old log files are removed here.
     */
    public static void setup(ULogSetup setup) {
        synchronized (ULogSetup.class) {
            if (instance != null || setup == null) {
                return;
            }
            new File(setup.cacheDir).mkdirs();
            File[] files = new File(setup.cacheDir).listFiles();
            long oldest = System.currentTimeMillis() - setup.keepDays * 24L * 3600L * 1000L;
            if (files != null) {
                for (File file : files) {
                    if (file.isFile() && file.getName().endsWith(".ulog") && file.lastModified() < oldest) {
                        file.delete();
                    }
                }
            }
            instance = setup;
        }
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public static ULogSetup getInstance() {
        return instance;
    }

    /**
     * Lines below this android.util.Log level are dropped.
     */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void flush() {
        ULogSetup setup = instance;
        if (setup != null) {
            setup.flushWriter(false);
        }
    }

    /**
     * Also closes the file, so a file that is then moved away for upload gets no more lines.
     */
    public static void flushAndWait() {
        ULogSetup setup = instance;
        if (setup != null) {
            setup.flushWriter(true);
        }
    }

    /**
     * Appends one line "extra: k=v, ..." to the log file at path.
     */
    public static void addExtraInfo(Map<String, String> extraInfo, String path) {
        if (extraInfo == null || path == null) {
            return;
        }
        FileWriter out = null;
        try {
            out = new FileWriter(path, true);
            out.write("extra: " + extraInfo.toString() + "\n");
        } catch (IOException e) {
            Log.w("ULogSetup", "addExtraInfo fail: " + e);
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Byte range of the lines of the file logged from hour fromHour up to (not including) hour
     * toHour, as JSON {begin, end, code, msg}. code 1 is a range, 0 none.
     */
    public String getPeriodLogs(String path, int fromHour, int toHour) {
        long begin = -1L;
        long end = -1L;
        long offset = 0L;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                int hour = hourOf(line);
                if (hour >= 0) {
                    if (begin < 0 && hour >= fromHour && hour < toHour) {
                        begin = offset;
                    } else if (begin >= 0 && end < 0 && hour >= toHour) {
                        end = offset;
                    }
                }
                offset += line.getBytes("UTF-8").length + 1;
            }
        } catch (IOException e) {
            return result(0L, 0L, 0, "read fail: " + e);
        } finally {
            closeQuietly(reader);
        }
        if (begin < 0) {
            return result(0L, 0L, 0, "no log in period");
        }
        return result(begin, end < 0 ? offset : end, 1, "ok");
    }

    static void write(int level, String tag, String message, Throwable tr) {
        ULogSetup setup = instance;
        if (level < logLevel) {
            return;
        }
        if (setup == null || setup.logcatEnabled) {
            Log.println(level, tag, tr == null ? message : message + '\n' + Log.getStackTraceString(tr));
        }
        if (setup != null && setup.writeToFile) {
            setup.append(level, tag, tr == null ? message : message + '\n' + Log.getStackTraceString(tr));
        }
    }

    private synchronized void append(int level, String tag, String message) {
        Date now = new Date();
        try {
            File file = fileFor(dayFormat.format(now));
            if (!file.equals(currentFile) || writer == null) {
                closeQuietly(writer);
                file.getParentFile().mkdirs();
                writer = new FileWriter(file, true);
                currentFile = file;
            }
            writer.write(lineFormat.format(now) + " " + "VDIWEA".charAt(Math.max(0, Math.min(5, level - 2))) + "/" + tag + ": " + message + "\n");
        } catch (IOException e) {
            closeQuietly(writer);
            writer = null;
        }
    }

    // The first file of the day that is still below maxFileSize, counting _1, _2, ... after the
    // plain name.
    private File fileFor(String day) {
        String base = cacheDir + "/" + processTag() + "_" + day;
        File file = new File(base + ".ulog");
        for (int i = 1; file.length() >= maxFileSize; i++) {
            file = new File(base + "_" + i + ".ulog");
        }
        return file;
    }

    // "MAIN" for the main process, else the upper-cased part after ':'.
    private String processTag() {
        String name = android.app.Application.getProcessName();
        int index = name == null ? -1 : name.indexOf(':');
        return index < 0 ? "MAIN" : name.substring(index + 1).toUpperCase(Locale.US);
    }

    private synchronized void flushWriter(boolean close) {
        if (writer == null) {
            return;
        }
        try {
            writer.flush();
        } catch (IOException e) {
            Log.w("ULogSetup", "flush fail: " + e);
        }
        if (close) {
            closeQuietly(writer);
            writer = null;
            currentFile = null;
        }
    }

    private static int hourOf(String line) {
        if (line.length() < 13 || line.charAt(4) != '-' || line.charAt(10) != ' ') {
            return -1;
        }
        char tens = line.charAt(11);
        char ones = line.charAt(12);
        if (!Character.isDigit(tens) || !Character.isDigit(ones)) {
            return -1;
        }
        return (tens - '0') * 10 + (ones - '0');
    }

    private static String result(long begin, long end, int code, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("begin", begin);
            json.put("end", end);
            json.put("code", code);
            json.put("msg", msg);
        } catch (JSONException e) {
            return "";
        }
        return json.toString();
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }
}
