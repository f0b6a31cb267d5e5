/*
 * Stand-in for the Taobao agoo push SDK (org.android.agoo, not served): the notification manager
 * (NotifManager). init(Context) binds it to the app; the static report(message) reports a
 * message's status, which the stand-in logs.
 */
package org.android.agoo.control;

import android.content.Context;
import android.util.Log;

import org.android.agoo.common.MsgDO;

public class NotifManager {

    Context context;

    public void init(Context context) {
        this.context = context;
    }

    public static void report(MsgDO message) {
        Log.d("agoo", "report message " + message.messageId + " status " + message.msgStatus + " from "
                + message.messageSource);
    }
}
