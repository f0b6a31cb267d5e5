/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served): WVEventService, the
 * SDK's event service. The stand-in raises no events; it keeps the listeners.
 */
package android.taobao.windvane.service;

import java.util.ArrayList;
import java.util.List;

public class WVEventService {

    private static final WVEventService INSTANCE = new WVEventService();

    private final List<WVEventListener> listeners = new ArrayList<>();

    public static WVEventService getInstance() {
        return INSTANCE;
    }

    public synchronized void addEventListener(WVEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
