/*
 * Stand-in for the UC crash SDK (com.uc.crashsdk, not served). No native crash capture and no
 * upload: createInstanceEx installs a Thread.UncaughtExceptionHandler that writes a plain-text
 * report (the headers the app added, the version, the cached-info names, the stacks of the registered
 * threads and the crash's stack) to files/crashsdk/logs/, then hands the crash on to the handler
 * that was installed before it.
 */
package com.uc.crashsdk.export;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CrashApi {

    private static CrashApi instance;

    private volatile Context context;
    private final String tag;
    private final Bundle args;
    private final Thread.UncaughtExceptionHandler previousHandler;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, Integer> cachedInfos = new LinkedHashMap<>();
    private final List<Thread> registeredThreads = new ArrayList<>();
    private VersionInfo versionInfo;
    private volatile boolean exiting;

    private CrashApi(Context context, String tag, Bundle args) {
        this.context = context;
        this.tag = tag;
        this.args = args;
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                try {
                    writeReport(thread, throwable);
                } catch (Throwable t) {
                    Log.e("crashsdk", "cannot write the crash report", t);
                }
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, throwable);
                }
            }
        });
    }

    /**
     * One instance per process: a second call returns the first instance, now writing under the
     * given context.
     */
    public static synchronized CrashApi createInstanceEx(Context context, String tag, boolean debug, Bundle args) {
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        if (instance == null) {
            instance = new CrashApi(app, tag, args);
        }
        instance.context = app;
        return instance;
    }

    public synchronized void updateVersionInfo(VersionInfo info) {
        versionInfo = info;
    }

    /**
     * Registers the calling thread; its stack goes into every report.
     */
    public synchronized void registerThread(int logType, String threadName) {
        Thread thread = Thread.currentThread();
        if (threadName != null) {
            thread.setName(threadName);
        }
        if (!registeredThreads.contains(thread)) {
            registeredThreads.add(thread);
        }
    }

    /**
     * Declares a named cache of at most capacity lines; the reports list it.
     */
    public synchronized void createCachedInfo(String category, int capacity, int logType) {
        cachedInfos.put(category, capacity);
    }

    public synchronized void addHeaderInfo(String key, String value) {
        headers.put(key, value);
    }

    /**
     * The process is ending normally; a crash after this is marked as one during exit.
     */
    public void onExit() {
        exiting = true;
    }

    private synchronized void writeReport(Thread thread, Throwable throwable) throws Exception {
        StringWriter text = new StringWriter();
        PrintWriter pw = new PrintWriter(text);
        pw.println("tag: " + tag);
        pw.println("time: " + System.currentTimeMillis());
        if (versionInfo != null) {
            pw.println("version: " + versionInfo.mVersion);
            pw.println("subversion: " + versionInfo.mSubVersion);
            pw.println("buildid: " + versionInfo.mBuildId);
        }
        pw.println("exiting: " + exiting);
        if (args != null) {
            for (String key : args.keySet()) {
                pw.println("arg " + key + ": " + args.get(key));
            }
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            pw.println("header " + header.getKey() + ": " + header.getValue());
        }
        for (Map.Entry<String, Integer> info : cachedInfos.entrySet()) {
            pw.println("cached info " + info.getKey() + " (" + info.getValue() + " lines)");
        }
        pw.println("crashed thread: " + thread.getName());
        throwable.printStackTrace(pw);
        for (Thread registered : registeredThreads) {
            if (registered == thread) {
                continue;
            }
            pw.println("registered thread: " + registered.getName());
            for (StackTraceElement element : registered.getStackTrace()) {
                pw.println("\tat " + element);
            }
        }
        pw.flush();

        File dir = new File(context.getFilesDir(), "crashsdk/logs");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        FileOutputStream os = new FileOutputStream(new File(dir, tag + "_" + System.currentTimeMillis() + ".log"));
        try {
            os.write(text.toString().getBytes("UTF-8"));
        } finally {
            os.close();
        }
    }
}
