/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served), under the scrambled
 * name the app calls; in the SDK this is WVPluginManager: a(name, class) registers a JS bridge
 * plugin class under a name, b(name, class) registers one the SDK marks as a native-side plugin.
 * A later registration under the same name replaces the earlier one.
 */
package android.taobao.windvane.jsbridge;

import java.util.HashMap;
import java.util.Map;

public class j {

    private static final Map<String, Class<?>> plugins = new HashMap<>();

    public static synchronized void a(String name, Class<?> pluginClass) {
        plugins.put(name, pluginClass);
    }

    public static synchronized void b(String name, Class<?> pluginClass) {
        plugins.put(name, pluginClass);
    }
}
