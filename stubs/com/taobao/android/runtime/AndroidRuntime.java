/*
 * Stand-in for the Taobao runtime helper (com.taobao.android.runtime, not served), which switches
 * off dex verification on Dalvik through native code. The stand-in only keeps the setting; it is
 * called only on a VM without ART.
 */
package com.taobao.android.runtime;

import android.content.Context;

public class AndroidRuntime {

    private static final AndroidRuntime INSTANCE = new AndroidRuntime();

    private boolean verificationEnabled = true;

    public static AndroidRuntime getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    public void setVerificationEnabled(boolean enabled) {
        verificationEnabled = enabled;
    }
}
