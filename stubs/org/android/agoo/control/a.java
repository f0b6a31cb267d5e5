/*
 * Stand-in for the Taobao agoo push SDK (org.android.agoo, not served), under the scrambled name
 * the app uses: the message status updater (AgooFactory in the SDK). a(Context, manager, service)
 * initialises it; a(messageId, status) records a status change, which the stand-in logs.
 */
package org.android.agoo.control;

import android.content.Context;
import android.util.Log;

public class a {

    private Context context;
    private b manager;

    public void a(Context context, b notifManager, Object messageService) {
        this.context = context;
        this.manager = notifManager;
    }

    public void a(String messageId, String status) {
        Log.d("agoo", "message " + messageId + " status " + status);
    }
}
