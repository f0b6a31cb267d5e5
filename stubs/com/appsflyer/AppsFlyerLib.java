/*
 * Stand-in for the AppsFlyer SDK (com.appsflyer, not served). Nothing is sent to AppsFlyer's
 * servers: startTracking reports the install as organic to the listener given to init (from the
 * main looper), with is_first_launch true only on the first start of this install.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private boolean collectImei = true;
    private boolean collectAndroidId = true;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public synchronized AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        return this;
    }

    public synchronized void setCollectIMEI(boolean collect) {
        collectImei = collect;
    }

    public synchronized void setCollectAndroidID(boolean collect) {
        collectAndroidId = collect;
    }

    public void startTracking(Application application) {
        final AppsFlyerConversionListener listener;
        synchronized (this) {
            listener = conversionListener;
        }
        if (listener == null || application == null) {
            return;
        }
        SharedPreferences preferences = application.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        boolean firstLaunch = !preferences.getBoolean("launched", false);
        if (firstLaunch) {
            preferences.edit().putBoolean("launched", true).apply();
        }
        final Map<String, String> data = new HashMap<>();
        data.put("af_status", "Organic");
        data.put("is_first_launch", String.valueOf(firstLaunch));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInstallConversionDataLoaded(data);
            }
        });
    }
}
