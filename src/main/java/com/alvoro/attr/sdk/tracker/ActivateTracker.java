/*
 * Runs the activation step. While attribution has not yet succeeded, it gathers the APK channel,
 * starts the install referrer fetch and, if enabled, reads the advertising ID into shared
 * SdkState. It then arms the Dispatcher's first-wait and max-wait messages. Once attribution has
 * succeeded, it only sends message 4 to the Dispatcher.
 */
package com.alvoro.attr.sdk.tracker;

import android.content.Context;

import com.alvoro.attr.sdk.data.Constants;
import com.alvoro.attr.sdk.core.Dispatcher;
import com.alvoro.attr.sdk.core.SdkState;
import com.alvoro.attr.sdk.log.AttrLog;
import com.alvoro.attr.sdk.settings.AppContextHolder;
import com.alvoro.attr.sdk.settings.CollectSwitches;

import java.io.IOException;

public final class ActivateTracker {

    public static void activate() {
        if (!CollectSwitches.isAttrSuccess()) {
            AttrLog.logMessage("fetch activated...");
            Dispatcher.getInstance().logEvent("TRACK", "Track", "info");
            try {
                String channel = ApkChannelReader.getApkChannel(AppContextHolder.appContext);
                SdkState.attrInfo.apkAttrInfo = channel;

                InstallReferrerFetcher.fetchInstallReferrer(AppContextHolder.appContext);

                Context context = AppContextHolder.appContext;
                // Both calls above accept a null context, returning null or logging, so this check
                // guards only the advertising ID lookup.
                if (context == null) {
                    AttrLog.logMessage("Please init First..");
                } else if (CollectSwitches.isAdidEnabled()) {
                    try {
                        // fetchAdvertisingId blocks and refuses to run on the main thread, so the
                        // ID is filled in only when activate runs on a worker thread. Only an
                        // IOException, which comes from a failed bind, is reported to the
                        // Dispatcher.
                        AdIdProvider.AdIdInfo idInfo = AdIdProvider.fetchAdvertisingId(context);
                        SdkState.deviceInfo.adid = idInfo.advertisingId;
                    } catch (Throwable e) {
                        // fetchAdvertisingId rethrows checked exceptions such as IOException undeclared
                        AttrLog.logError("AttrTracker-1.1.2.8", "", e);
                        if (e instanceof IOException) {
                            Dispatcher.getInstance().reportError("ADID_GOOGLE_PLAY_CONNECT_FAIL", "adid Google Play connection failed");
                        }
                    }
                }
            } catch (Exception e) {
                // A failure while reading the channel or setting up the referrer is only logged,
                // and the scheduling below still runs, so both timers are always armed on this
                // path.
                AttrLog.logWarning("AttrTracker-1.1.2.8", "", new Object[]{e});
            }

            // message 0 fires after the first wait time, message 1 after the maximum wait time
            Dispatcher.getInstance().removeMessages(0);
            // Clearing both pending messages first means a repeated activate restarts the timers
            // instead of queuing duplicates.
            Dispatcher.getInstance().removeMessages(1);
            Dispatcher.getInstance().logEvent("FIRST_ACTIVATE_AFTER_SECONDS", "First Activate after " + CollectSwitches.getFirstWaitTime() + "ms", "info");
            Dispatcher.getInstance().sendEmptyMessageDelayed(0, CollectSwitches.getFirstWaitTime());
            Dispatcher.getInstance().sendEmptyMessageDelayed(1, CollectSwitches.getMaxWaitTime());
            // Records the wall-clock moment the max-wait message is due; for example, a max wait
            // of 30000 ms at time T gives T + 30000.
            Constants.expireTime = System.currentTimeMillis() + CollectSwitches.getMaxWaitTime();
        } else {
            AttrLog.logMessage("check upload dau...");
            Dispatcher.getInstance().sendEmptyMessage(4);
        }
    }
}
