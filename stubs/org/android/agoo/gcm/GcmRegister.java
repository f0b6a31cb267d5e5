/*
 * Stand-in for the Taobao agoo push SDK's GCM channel (org.android.agoo, not served):
 * register(Context, senderId, appId) registers with GCM in the SDK. The stand-in has no GCM; the
 * ids are kept.
 */
package org.android.agoo.gcm;

import android.content.Context;

public class GcmRegister {

    private static String senderId;
    private static String appId;

    public static synchronized void register(Context context, String gcmSenderId, String gcmAppId) {
        senderId = gcmSenderId;
        appId = gcmAppId;
    }
}
