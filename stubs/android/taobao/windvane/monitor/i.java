/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served), under the scrambled
 * name the app uses: the monitor registry (WVMonitorService in the SDK), one static slot per
 * kind of monitor.
 */
package android.taobao.windvane.monitor;

public class i {
    public static h a;
    public static h b;
    public static c c;
    public static j d;
    public static h e;
}
