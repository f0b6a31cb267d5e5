/*
 * Wraps the AppsFlyer SDK for install attribution. initAppsFlyer stores the key and registers a
 * conversion listener. The listener saves the first conversion data into SdkState, marks AF done,
 * retries tracking up to three times on failure, and passes every callback on to listeners added
 * through addConversionListener. startAppsFlyerTracking then starts tracking unless attribution
 * already succeeded or AF data already arrived. Init must come first, because a null key makes
 * start do nothing.
 */
package com.alvoro.attr.sdk.tracker;

import android.app.Application;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.alvoro.attr.sdk.core.Dispatcher;
import com.alvoro.attr.sdk.core.SdkState;
import com.alvoro.attr.sdk.log.AttrLog;
import com.alvoro.attr.sdk.settings.CollectSwitches;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public final class AppsFlyerTracker {
    /**
     * Counts conversion-failure retries for the whole process; it is never reset, so there are at
     * most three retries in total.
     */
    private static int installRetryCount = 0;
    /**
     * Each listener gets every callback after the SDK's own handling, in the order added; a
     * listener added twice is called twice.
     */
    private static ArrayList<AppsFlyerConversionListener> conversionListeners = new ArrayList<>();
    /**
     * Null means initAppsFlyer never stored a key, which makes startAppsFlyerTracking a no-op.
     */
    public static String appsFlyerKey;

    public static void startAppsFlyerTracking(Application app) {
        if(app == null){
            AttrLog.logMessage("Please init First..");
            return;
        }
        if (appsFlyerKey != null && !CollectSwitches.isAttrSuccess()) {
            if (TextUtils.isEmpty(appsFlyerKey)) {
                AttrLog.logWarning("AttrTracker-1.1.2.8", "AppsFlyer key is empty", new Object[0]);
                return;
            }
            // afReady is set by the first conversion payload, so once data has arrived, tracking
            // is not started again.
            if (SdkState.afReady) {
                AttrLog.logWarning("AttrTracker-1.1.2.8", "has fetch AF data", new Object[0]);
            } else {
                try {
                    Dispatcher.getInstance().logEvent("AF_STARTTRACKING", "AF start", "info");
                    AppsFlyerLib.getInstance().startTracking(app);
                } catch (Exception e) {
                    AttrLog.logWarning("AttrTracker-1.1.2.8", "", new Object[]{e});
                }
            }
        }
    }

    public static void initAppsFlyer(Application app, String key) {
        if (TextUtils.isEmpty(key)) {
            AttrLog.logWarning("AttrTracker-1.1.2.8", "AppsFlyer key is empty, if you don't need af, appsFlyerKey should be null", new Object[0]);
        } else {
            // After attribution has succeeded, no key is stored and no listener is registered, so
            // later start calls do nothing.
            if (CollectSwitches.isAttrSuccess()) {
                return;
            }

            appsFlyerKey = key;
            AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
                public final void onInstallConversionDataLoaded(Map<String, String> data) {
                    // Only the first payload is stored, while later ones are still passed on to
                    // listeners below. A null map still marks AF as ready and leaves afAttrInfo
                    // unchanged.
                    if (!SdkState.afReady) {
                        try {
                            if (data != null) {
                                JSONObject jsonObject = new JSONObject(data);
                                SdkState.attrInfo.afAttrInfo = jsonObject.toString();
                            }
                        } catch (Exception e) {
                            AttrLog.logError("AttrTracker-1.1.2.8", "", e);
                        }

                        AttrLog.logMessage(String.format("onInstallConversionDataLoaded: %s", data));
                        SdkState.afReady = true;
                        SdkState.setAfDone();
                    }
                    for (AppsFlyerConversionListener listener : conversionListeners) {
                        listener.onInstallConversionDataLoaded(data);
                    }
                }

                public final void onInstallConversionFailure(String errorMessage) {
                    // Failures 1 to 3 raise the count to 1, 2 and 3 and restart tracking; the
                    // fourth failure reports AF_CONVERSION_FAIL instead.
                    if (installRetryCount < 3) {
                        ++installRetryCount;
                        Dispatcher.getInstance().logEvent("AF_FAIL_RETRY", "Af fail. retry time: " + installRetryCount + ", content: " + errorMessage, "error");
                        // Restarts with the Application captured from initAppsFlyer.
                        startAppsFlyerTracking(app);

                        AttrLog.logWarning("AttrTracker-1.1.2.8", String.format("onInstallConversionFailure reason: %s, retry: %s", errorMessage, String.valueOf(installRetryCount)), new Object[0]);
                    } else {
                        AttrLog.logWarning("AttrTracker-1.1.2.8", String.format("onInstallConversionFailure reason: %s", errorMessage), new Object[0]);
                        Dispatcher.getInstance().reportError("AF_CONVERSION_FAIL", errorMessage);

                        Dispatcher.getInstance().logEvent("AF_FAIL", "Af fail: " + errorMessage, "error");
                    }

                    for (AppsFlyerConversionListener listener : conversionListeners) {
                        listener.onInstallConversionFailure(errorMessage);
                    }
                }

                public final void onAttributionFailure(String errorMessage) {
                    AttrLog.logMessage(String.format("onAttributionFailure reason: %s", errorMessage));
                    for (AppsFlyerConversionListener listener : conversionListeners) {
                        listener.onAttributionFailure(errorMessage);
                    }
                }

                public final void onAppOpenAttribution(Map<String, String> data) {
                    AttrLog.logMessage(String.format("onAppOpenAttribution map: %s", data));
                    for (AppsFlyerConversionListener listener : conversionListeners) {
                        listener.onAppOpenAttribution(data);
                    }
                }
            };
            try {
                // Any exception from AppsFlyer is only logged, and appsFlyerKey stays set, so
                // start calls still proceed.
                AppsFlyerLib.getInstance().init(appsFlyerKey, conversionListener, app.getApplicationContext());
                AppsFlyerLib.getInstance().setCollectIMEI(false);
                AppsFlyerLib.getInstance().setCollectAndroidID(false);
            } catch (Exception e) {
                AttrLog.logWarning("AttrTracker-1.1.2.8", "", new Object[]{e});
            }
        }
    }

    public static void addConversionListener(AppsFlyerConversionListener listener) {
        conversionListeners.add(listener);
    }

}
