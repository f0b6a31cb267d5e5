/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served): the monitor config
 * manager (WVMonitorConfigManager). config is the current config, parseConfig parses a stored
 * config (JSON here), MonitorEventListener is its listener on the SDK's event service and
 * MonitorConfigHandler its handler of the "monitor" config, which WVConfigManager would call with
 * a new monitor config.
 */
package android.taobao.windvane.monitor;

import android.taobao.windvane.config.WVConfigHandler;
import android.taobao.windvane.service.WVEventListener;

import org.json.JSONException;
import org.json.JSONObject;

public class WVMonitorConfigManager {

    private static final WVMonitorConfigManager INSTANCE = new WVMonitorConfigManager();

    public volatile JSONObject config = new JSONObject();

    public static WVMonitorConfigManager getInstance() {
        return INSTANCE;
    }

    public static JSONObject parseConfig(String data) throws JSONException {
        return new JSONObject(data);
    }

    public static final class MonitorEventListener implements WVEventListener {
    }

    public static class MonitorConfigHandler extends WVConfigHandler {

        final WVMonitorConfigManager configManager;

        public MonitorConfigHandler(WVMonitorConfigManager configManager) {
            this.configManager = configManager;
        }
    }
}
