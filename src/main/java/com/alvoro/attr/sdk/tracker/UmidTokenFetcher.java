/*
 * Obtains a UMID token from the security guard component on a pool thread and stores it in
 * SdkState.deviceInfo. requestUmidToken checks umidTokenReady both before queueing and inside the
 * task, so a token that arrives in between is not fetched again. Only a non-null token that
 * differs from a fixed comparison string marks the token ready and stops further attempts.
 */
package com.alvoro.attr.sdk.tracker;

import android.content.Context;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.umid.IUMIDComponent;
import com.alvoro.attr.sdk.data.Constants;
import com.alvoro.attr.sdk.core.Dispatcher;
import com.alvoro.attr.sdk.core.SdkState;
import com.alvoro.attr.sdk.log.AttrLog;
import com.alvoro.attr.sdk.settings.AppContextHolder;

public final class UmidTokenFetcher {

    public static void requestUmidToken() {
        if (!SdkState.umidTokenReady) {
            Constants.threadPool.execute(new Runnable() {
                public void run() {
                    if (!SdkState.umidTokenReady) {
                        String umidToken = getUmidToken(AppContextHolder.appContext);
                        // The report text is built up front but used only for the failure event.
                        String report = "Get umidToken fail. umidToken: " + umidToken;
                        if (umidToken != null) {
                            AttrLog.logMessage("umidToken=" + umidToken);
                            SdkState.deviceInfo.umidToken = umidToken;

                            // A token equal to this string is still stored but leaves
                            // umidTokenReady false, so the attempt is logged as a failure and the
                            // next request fetches again.
                            if (!umidToken.equals("000000000000000000000000")) {
                                SdkState.umidTokenReady = true;
                                Dispatcher.getInstance().logEvent("GET_UMIDTOKEN_SUCCESS", "Get umidToken success. umidToken: " + umidToken, "info");
                                return;
                            }
                        } else {
                            AttrLog.logErrorMessage("AttrTracker-1.1.2.8", "Get umidToken failed. Please check your wsg setting.");
                        }
                        Dispatcher.getInstance().logEvent("GET_UMIDTOKEN_FAIL", report, "info");
                    }


                }
            });
        }
    }

    public static String getUmidToken(Context context) {
        if(null == context){
            AttrLog.logErrorMessage("AttrTracker-1.1.2.8", "Please init first...");
            return null;
        }

        String umidToken = null;
        try {
            IUMIDComponent umidComp = SecurityGuardManager.getInstance(context).getUMIDComp();
            // initUMIDSync runs synchronously on the pool thread before the token is read.
            umidComp.initUMIDSync(0);
            umidToken = umidComp.getSecurityToken(0);
            return umidToken;
        } catch (SecException e) {
            AttrLog.logErrorMessage("AttrTracker-1.1.2.8", "Wsg --- getUmidToken throw Excetion: " + e.getErrorCode());
            // Returns null, since umidToken is still unset when either call throws a SecException;
            // other exceptions reach the caller.
            return umidToken;
        }
    }
}
