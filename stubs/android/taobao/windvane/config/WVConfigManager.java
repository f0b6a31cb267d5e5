/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served): the remote config
 * manager, under the scrambled member names the app calls: a() is getInstance(), a_4 the config
 * domain, a(name, handler) registers a handler, a(fromType) asks for an update. The stand-in
 * fetches nothing, so no handler is ever called; it keeps the handlers and the last request.
 */
package android.taobao.windvane.config;

import java.util.LinkedHashMap;
import java.util.Map;

public class WVConfigManager {

    public enum WVConfigUpdateFromType {
        WVConfigUpdateFromTypeAppActive
    }

    private static final WVConfigManager INSTANCE = new WVConfigManager();

    public volatile String a_4;
    private final Map<String, WVConfigHandler> handlers = new LinkedHashMap<>();
    private WVConfigUpdateFromType lastUpdate;

    public static WVConfigManager a() {
        return INSTANCE;
    }

    public synchronized void a(String name, WVConfigHandler handler) {
        handlers.put(name, handler);
    }

    public synchronized void a(WVConfigUpdateFromType fromType) {
        lastUpdate = fromType;
    }
}
