/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served), under the scrambled
 * name the app calls; in the SDK this is WVEventService: a() is getInstance(), a(listener)
 * addEventListener. The stand-in raises no events; it keeps the listeners.
 */
package android.taobao.windvane.service;

import java.util.ArrayList;
import java.util.List;

public class c {

    private static final c INSTANCE = new c();

    private final List<WVEventListener> listeners = new ArrayList<>();

    public static c a() {
        return INSTANCE;
    }

    public synchronized void a(WVEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
