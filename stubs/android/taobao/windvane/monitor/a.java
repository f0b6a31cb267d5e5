/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served), under the scrambled
 * name the app calls: the monitor's start-up (WVMonitor.init in the SDK). The stand-in has nothing
 * to start.
 */
package android.taobao.windvane.monitor;

public class a {

    public static void a() {
    }
}
