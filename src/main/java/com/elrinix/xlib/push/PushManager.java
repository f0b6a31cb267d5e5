/*
 * Process-wide singleton, created by the holder class on the first getInstance call. It forwards
 * push events to one registered callback and holds the push configuration statics that
 * AccsStartTask reads and writes.
 */
package com.elrinix.xlib.push;

public final class PushManager {

    public IPushEventCallback eventCallback;

    static String appKey;
    static String appSecret = null;
    static String ttid = "@rockets@android";

    int envMode = 2;

    private PushManager() {
    }

    public final void dispatchEvent(int type, PushMessageBean msg) {
        // Events are dropped when the message is null or no callback is registered, and a callback
        // exception is caught so it does not reach the broadcast receiver.
        if (eventCallback != null && msg != null) {
            try {
                eventCallback.onPushEvent(type, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static PushManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static final class InstanceHolder {
        private static PushManager INSTANCE = new PushManager();
    }
}
