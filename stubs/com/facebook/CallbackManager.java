/*
 * Stand-in for the Facebook Android SDK 4.38 (facebook-core): receives the host activity's
 * results. The stand-in login answers without an activity, so there is nothing to route.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
