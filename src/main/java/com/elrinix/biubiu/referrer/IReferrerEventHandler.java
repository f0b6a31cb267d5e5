/*
 * Callback contract for receiving one decoded referrer result.
 */
package com.elrinix.biubiu.referrer;

import com.elrinix.xlib.rocketreferrerdecoder.ReferrerResult;

public interface IReferrerEventHandler {
    void handle(ReferrerResult result);
}
