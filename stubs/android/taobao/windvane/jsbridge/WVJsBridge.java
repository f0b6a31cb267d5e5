/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served): WVJsBridge, the JS
 * bridge. init is its set-up, which the stand-in only records.
 */
package android.taobao.windvane.jsbridge;

public class WVJsBridge {

    private static final WVJsBridge INSTANCE = new WVJsBridge();

    private boolean initialized;

    public static WVJsBridge getInstance() {
        return INSTANCE;
    }

    public synchronized void init() {
        initialized = true;
    }
}
