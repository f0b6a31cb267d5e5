/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served): the monitor's
 * start-up, WVMonitor.init. The stand-in has nothing to start.
 */
package android.taobao.windvane.monitor;

public class WVMonitor {

    public static void init() {
    }
}
