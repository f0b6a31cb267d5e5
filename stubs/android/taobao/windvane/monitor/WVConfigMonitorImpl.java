/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served): the config monitor
 * (WVMonitorService.configMonitor). The stand-in reports nothing.
 */
package android.taobao.windvane.monitor;

public class WVConfigMonitorImpl {
}
