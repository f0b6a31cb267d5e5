package com.uc.base.wa.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.uc.base.wa.component.WaStatService;

import java.io.File;
import java.util.HashMap;

/**
 * The application side of WA: the app extends it to give storage, encoding, device data and the
 * HTTP upload, and hands the instance to init once. The static part serves the SDK.
 */
public abstract class WaApp {
    private static volatile WaApp instance = null;
    private static volatile Context context = null;
    private static volatile boolean initFinished = false;
    private static volatile int lastErrorCode = 0;
    private static final Env env = new Env();

    /**
     * Outcome of one upload request: the exception that stopped it, or the HTTP status, the
     * response body (read on 200 only) and the size of the request body.
     */
    public static class UploadResult {
        public Exception error;
        public int statusCode;
        public byte[] body;
        public int length;
    }

    /**
     * Current network, as the app reports it.
     */
    public static final class Env {
        public boolean isWifi() {
            WaApp app = instance;
            return app != null && app.isWifiConnected();
        }

        public boolean isMobile() {
            WaApp app = instance;
            return app != null && app.isNetworkConnected() && !app.isWifiConnected();
        }

        public NetworkInfo getActiveNetwork() {
            Context ctx = context;
            if (ctx == null) {
                return null;
            }
            try {
                ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                return cm == null ? null : cm.getActiveNetworkInfo();
            } catch (RuntimeException e) {
                return null;
            }
        }
    }

    /**
     * Keeps the app and runs its onInit on the calling thread.
     */
    public static void init(Context ctx, WaApp app) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        instance = app;
        app.onInit();
    }

    public static WaApp getInstance() {
        return instance;
    }

    public static void checkInit() {
        if (instance == null) {
            Log.w("gzm_wa_WaApp", "WaApp.init has not run yet");
        }
    }

    public static Context getContext() {
        return context;
    }

    public static Env getEnv() {
        return env;
    }

    public static boolean isInitFinished() {
        return initFinished;
    }

    public static void onInitFinished() {
        initFinished = true;
    }

    /**
     * HTTP status of the last failed upload, or -2 when it got no response.
     */
    public static int getLastErrorCode() {
        return lastErrorCode;
    }

    public static void setLastErrorCode(int code) {
        lastErrorCode = code;
    }

    public static String getNetworkTypeName() {
        NetworkInfo info = env.getActiveNetwork();
        return info == null ? "none" : info.getTypeName();
    }

    /** Transforms cached data before it is written to a file. */
    public abstract byte[] encryptCache(byte[] bytes);

    /** Reverses encryptCache on data read back from a file. */
    public abstract byte[] decryptCache(byte[] bytes);

    public abstract boolean writeFile(byte[] bytes, File file);

    public abstract byte[] readFile(File file);

    /** Encodes an upload body; getEncodeType names the encoding for the server. */
    public abstract byte[] encodeForUpload(byte[] bytes);

    public abstract String getEncodeType();

    public abstract boolean isNetworkConnected();

    public abstract boolean isWifiConnected();

    /** Directory under which WA keeps its files. */
    public abstract String getDataDir();

    public abstract String getUtdid();

    public abstract String[] getUploadUrls();

    /** Fields sent once at the head of every upload. */
    public abstract HashMap<String, String> getHeadParams();

    /** Posts body to url. */
    public abstract UploadResult upload(String url, byte[] body);

    /** Service that uploads in its own process, or null to upload in this one. */
    public abstract Class<? extends WaStatService> getStatServiceClass();

    /** Called by init: the app configures its categories and items here. */
    public abstract void onInit();
}
