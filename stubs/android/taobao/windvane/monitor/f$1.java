/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served), under the name the
 * app uses: the "monitor" config handler of f, which WVConfigManager would call with a new
 * monitor config. f has no anonymous class, so this name is free.
 */
package android.taobao.windvane.monitor;

import android.taobao.windvane.config.WVConfigHandler;

public class f$1 extends WVConfigHandler {

    final f configManager;

    public f$1(f configManager) {
        this.configManager = configManager;
    }
}
