/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served): the package-app
 * monitor (WVMonitorService.packageMonitor). It keeps the app start time it is given and reports
 * nothing.
 */
package android.taobao.windvane.monitor;

public class WVPackageMonitorImpl {

    private long startAppTime;

    public void uploadStartAppTime(long time) {
        startAppTime = time;
    }
}
