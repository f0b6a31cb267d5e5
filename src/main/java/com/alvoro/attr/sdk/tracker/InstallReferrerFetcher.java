/*
 * Collects install referrer data from Google Play in two ways. A receiver, registered once, stores
 * the extras of any INSTALL_REFERRER broadcast as JSON. The Play Install Referrer client supplies
 * a referrer string that is saved into SdkState and marks GP done. fetchInstallReferrer builds a
 * client and connects. The state listener handles success, reports errors under a shared throttle,
 * and on disconnect calls fetchInstallReferrer again up to three times. All state is static and
 * shared across calls, and listeners from addReferrerListener learn of each outcome.
 */
package com.alvoro.attr.sdk.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.alvoro.attr.sdk.AttrTracker.GPInstallRefererStateListener;
import com.alvoro.attr.sdk.core.Dispatcher;
import com.alvoro.attr.sdk.core.SdkState;
import com.alvoro.attr.sdk.log.AttrLog;
import com.alvoro.attr.sdk.settings.CollectSwitches;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONObject;

public final class InstallReferrerFetcher {
    /**
     * Disconnect retries used so far; it is never reset, so there are three reconnects per
     * process.
     */
    private static int disconnectRetries = 0;
    /**
     * The first reported unsupported or unavailable error clears this flag, after which no further
     * error of any kind is reported.
     */
    private static boolean retryOnError = true;
    private static long connectCostMs;
    /**
     * Keeps the broadcast receiver to one registration, even across retries.
     */
    private static boolean receiverRegistered = false;
    /**
     * Replaced on every fetch; the callbacks use whichever client was built last.
     */
    private static InstallReferrerClient referrerClient;
    /**
     * Wall-clock time of the last reported error; reports within 5000 ms of it are skipped.
     */
    private static long lastErrorTimeMs;
    private static ArrayList<GPInstallRefererStateListener> referrerListeners = new ArrayList<>();

    public static void fetchInstallReferrer(final Context context) {
        if(context == null){
            AttrLog.logMessage("Please init First..");
            return;
        }
        // Registration happens before the switch check, so the receiver is active even when GP
        // fetching is off.
        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.android.vending.INSTALL_REFERRER");
            context.registerReceiver(new ReferrerReceiver(), intentFilter);
        }

        if (!CollectSwitches.isGpRefererEnabled()) {
            AttrLog.logWarning("AttrTracker-1.1.2.8", "gp switch is off", new Object[0]);
            return;
        }
        if (SdkState.gpReady) {
            AttrLog.logMessage("has fetch GP data, no need to fetch again");
        } else {
            // The uptime clock is used for the cost because it does not jump when wall-clock time
            // is changed.
            final long startMs = SystemClock.uptimeMillis();
            try {
                referrerClient = InstallReferrerClient.newBuilder(context).build();
            } catch (Exception e) {
                AttrLog.logError("AttrTracker-1.1.2.8", "", e);
                return;
            }
            InstallReferrerStateListener stateListener = new InstallReferrerStateListener() {
                public final void onInstallReferrerSetupFinished(int responseCode) {
                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            AttrLog.logMessage("GoogleReferer status: OK");
                            // A start at uptime 1000 ms and a callback at 1350 ms record 350 ms.
                            connectCostMs = SystemClock.uptimeMillis() - startMs;
                            AttrLog.logMessage("gp connect cost " + connectCostMs + "ms");
                            ReferrerDetails referrerDetails;
                            try {
                                referrerDetails = referrerClient.getInstallReferrer();
                                String refer = referrerDetails.getInstallReferrer();
                                AttrLog.logMessage("installReferer: " + refer);
                                SdkState.attrInfo.gpAttrInfo = refer;
                                Dispatcher.getInstance().logEvent("GP_REFER_SUCCESS", "GP refer success: " + refer, "info");
                                // The connection is closed before readiness is published and
                                // listeners are notified.
                                referrerClient.endConnection();

                                SdkState.gpReady = true;
                                SdkState.setGpDone();
                                for (final GPInstallRefererStateListener listener : referrerListeners) {
                                    listener.ok(responseCode, referrerDetails);
                                }
                            } catch (Exception e2) {
                                // If getInstallReferrer throws, gpReady stays false and a later
                                // fetch can try again. If a listener throws, gpReady is already
                                // true and the remaining listeners are skipped.
                                AttrLog.logError("AttrTracker-1.1.2.8", "", e2);
                                return;
                            }
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            // A report needs more than 5000 ms since the last one and retryOnError
                            // still true. Since this clears retryOnError, only one unsupported or
                            // unavailable error is ever reported, but listeners are notified every
                            // time.
                            if (System.currentTimeMillis() - lastErrorTimeMs > 5000 && retryOnError) {
                                retryOnError = false;
                                lastErrorTimeMs = System.currentTimeMillis();
                                Dispatcher.getInstance().reportError("GP_REFERER_FEATURE_NOT_SUPPORTED", "GP_REFERER_FEATURE_NOT_SUPPORTED");
                                Dispatcher.getInstance().logEvent("GP_FEATURE_NOT_SUPPORTED", "Gp feature not support", "error");
                            }
                            for (final GPInstallRefererStateListener listener : referrerListeners) {
                                listener.error(responseCode);
                            }
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            if (System.currentTimeMillis() - lastErrorTimeMs > 5000 && retryOnError) {
                                retryOnError = false;
                                lastErrorTimeMs = System.currentTimeMillis();
                                Dispatcher.getInstance().reportError("GP_REFERER_SERVICE_UNAVAILABLE", "GP_REFERER_SERVICE_UNAVAILABLE");
                                Dispatcher.getInstance().logEvent("GP_SERVICE_UNAVAILABLE", "Gp service unavailable", "error");
                            }
                            for (final GPInstallRefererStateListener listener : referrerListeners) {
                                listener.error(responseCode);
                            }
                            break;
                        // Other response codes are ignored, and listeners are not notified.
                        default:
                            break;
                    }
                }

                public final void onInstallReferrerServiceDisconnected() {
                    if (disconnectRetries < 3) {
                        ++disconnectRetries;
                        Dispatcher.getInstance().logEvent("GP_DISCONNECT_AND_RETRY", "Gp service disconnect and retry. times: " + disconnectRetries, "error");
                        // Reconnects by building a fresh client with the same context; if data has
                        // already arrived, gpReady makes this a no-op.
                        fetchInstallReferrer(context);
                    } else {
                        // After three retries, a disconnect is reported under the same 5000 ms and
                        // retryOnError gate. This branch does not clear the flag, so later
                        // disconnects can each be reported at least 5000 ms apart.
                        if (System.currentTimeMillis() - lastErrorTimeMs > 5000 && retryOnError) {
                            lastErrorTimeMs = System.currentTimeMillis();
                            Dispatcher.getInstance().reportError("GP_REFERER_SERVICE_DISCONNECTED", "GP_REFERER_SERVICE_DISCONNECTED");
                            Dispatcher.getInstance().logEvent("GP_DISCONNECT", "Gp service disconnect", "error");
                        }
                        for (final GPInstallRefererStateListener listener : referrerListeners) {
                            listener.disconnect();
                        }

                    }
                }
            };
            try {
                Dispatcher.getInstance().logEvent("GP_CONNECTION_START", "GP connection start", "info");
                // The client calls the state listener later; a failure to start is only logged.
                referrerClient.startConnection(stateListener);
            } catch (Exception e) {
                AttrLog.logError("AttrTracker-1.1.2.8", "", e);
            }

        }
    }

    public static void addReferrerListener(GPInstallRefererStateListener listener) {
        referrerListeners.add(listener);
    }

    private static class ReferrerReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                AttrLog.logMessage("GPRefererReceiver onReceive: " + intent.getAction());
                if (intent.getExtras() != null) {
                    Bundle bundle = intent.getExtras();
                    Set<String> keys = bundle.keySet();
                    JSONObject jsonObject = new JSONObject();

                    try {
                        for (String key : keys) {
                            // Each extra is stored under its own key; if a put throws, the loop
                            // stops and the keys added so far are kept.
                            jsonObject.put(key, bundle.get(key));
                        }
                    } catch (Exception e) {
                        AttrLog.logError("AttrTracker-1.1.2.8", "", e);
                    }

                    AttrLog.logMessage("GPRefererReceiver onReceive getExtras: " + jsonObject.toString());
                    // Overwrites the data from any earlier broadcast.
                    SdkState.attrInfo.oldGpAttrInfo = jsonObject.toString();
                }

            }
        }
    }
}
