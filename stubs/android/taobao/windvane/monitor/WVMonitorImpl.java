/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served): the monitor that
 * takes the performance, error and JS bridge reports (WVMonitorService.performanceMonitor,
 * errorMonitor and jsBridgeMonitor). The stand-in reports nothing.
 */
package android.taobao.windvane.monitor;

public class WVMonitorImpl {
}
