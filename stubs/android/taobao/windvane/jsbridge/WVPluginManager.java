/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served): WVPluginManager.
 * registerPlugin registers a JS bridge plugin class under a name, registerNativePlugin one that
 * the SDK marks as a native-side plugin. A later registration under the same name replaces the
 * earlier one.
 */
package android.taobao.windvane.jsbridge;

import java.util.HashMap;
import java.util.Map;

public class WVPluginManager {

    private static final Map<String, Class<?>> plugins = new HashMap<>();

    public static synchronized void registerPlugin(String name, Class<?> pluginClass) {
        plugins.put(name, pluginClass);
    }

    public static synchronized void registerNativePlugin(String name, Class<?> pluginClass) {
        plugins.put(name, pluginClass);
    }
}
