/*
 * Receives push events from PushManager.dispatchEvent; the receiver passes 4 for arrival, 2 for
 * click and 3 for dismissal.
 */
package com.elrinix.xlib.push;

public interface IPushEventCallback {
    void onPushEvent(int eventType, PushMessageBean message);
}
