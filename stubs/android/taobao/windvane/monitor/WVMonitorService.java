/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served): the monitor registry
 * (WVMonitorService), one static field per kind of monitor.
 */
package android.taobao.windvane.monitor;

public class WVMonitorService {
    public static WVMonitorImpl performanceMonitor;
    public static WVMonitorImpl errorMonitor;
    public static WVConfigMonitorImpl configMonitor;
    public static WVPackageMonitorImpl packageMonitor;
    public static WVMonitorImpl jsBridgeMonitor;
}
