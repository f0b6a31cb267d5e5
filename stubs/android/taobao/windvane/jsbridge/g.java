/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served), under the scrambled
 * name the app calls; in the SDK this is WVJsBridge: b() is getInstance(), c() its set-up, which
 * the stand-in only records.
 */
package android.taobao.windvane.jsbridge;

public class g {

    private static final g INSTANCE = new g();

    private boolean initialized;

    public static g b() {
        return INSTANCE;
    }

    public synchronized void c() {
        initialized = true;
    }
}
