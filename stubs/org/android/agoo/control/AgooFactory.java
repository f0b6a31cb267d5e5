/*
 * Stand-in for the Taobao agoo push SDK (org.android.agoo, not served): the message status updater
 * (AgooFactory). init(Context, manager, service) initialises it; updateMsgStatus(messageId,
 * status) records a status change, which the stand-in logs.
 */
package org.android.agoo.control;

import android.content.Context;
import android.util.Log;

public class AgooFactory {

    private Context context;
    private NotifManager manager;

    public void init(Context context, NotifManager notifManager, Object messageService) {
        this.context = context;
        this.manager = notifManager;
    }

    public void updateMsgStatus(String messageId, String status) {
        Log.d("agoo", "message " + messageId + " status " + status);
    }
}
