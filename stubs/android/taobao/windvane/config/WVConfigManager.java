/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served): the remote config
 * manager. configDomain is the config domain, registerHandler registers the handler of a named
 * config, updateConfig asks for an update. The stand-in fetches nothing, so no handler is ever
 * called; it keeps the handlers and the last request.
 */
package android.taobao.windvane.config;

import java.util.LinkedHashMap;
import java.util.Map;

public class WVConfigManager {

    public enum WVConfigUpdateFromType {
        WVConfigUpdateFromTypeAppActive
    }

    private static final WVConfigManager INSTANCE = new WVConfigManager();

    public volatile String configDomain;
    private final Map<String, WVConfigHandler> handlers = new LinkedHashMap<>();
    private WVConfigUpdateFromType lastUpdate;

    public static WVConfigManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerHandler(String name, WVConfigHandler handler) {
        handlers.put(name, handler);
    }

    public synchronized void updateConfig(WVConfigUpdateFromType fromType) {
        lastUpdate = fromType;
    }
}
