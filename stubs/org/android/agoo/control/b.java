/*
 * Stand-in for the Taobao agoo push SDK (org.android.agoo, not served), under the scrambled name
 * the app uses: the notification manager (NotifManager in the SDK). a(Context) binds it to the
 * app; the static a(record) reports a message's status, which the stand-in logs.
 */
package org.android.agoo.control;

import android.content.Context;
import android.util.Log;

public class b {

    Context context;

    public void a(Context context) {
        this.context = context;
    }

    public static void a(org.android.agoo.common.b message) {
        Log.d("agoo", "report message " + message.a + " status " + message.l + " from " + message.e);
    }
}
