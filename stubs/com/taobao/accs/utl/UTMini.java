/*
 * Stand-in for the Taobao ACCS push SDK (com.taobao.accs, not served): its user-track event
 * reporter. Events go to the log only.
 */
package com.taobao.accs.utl;

import android.util.Log;

public class UTMini {

    private static final UTMini INSTANCE = new UTMini();

    public static UTMini getInstance() {
        return INSTANCE;
    }

    public void commitEvent(int eventId, String arg1, Object arg2) {
        Log.d("UTMini", eventId + " " + arg1 + " " + arg2);
    }
}
