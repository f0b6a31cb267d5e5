/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served), under the scrambled
 * names the app uses: the monitor config manager (WVMonitorConfigManager in the SDK). a() is
 * getInstance(), the field a the current config, a(String) parses a stored config (JSON here),
 * and the nested a is its listener on the SDK's event service.
 */
package android.taobao.windvane.monitor;

import android.taobao.windvane.service.WVEventListener;

import org.json.JSONException;
import org.json.JSONObject;

public class f {

    private static final f INSTANCE = new f();

    public volatile JSONObject a = new JSONObject();

    public static f a() {
        return INSTANCE;
    }

    public static JSONObject a(String data) throws JSONException {
        return new JSONObject(data);
    }

    public static final class a implements WVEventListener {
        public a(byte unused) {
        }
    }
}
