/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served): the package-app
 * service and its config.
 */
package android.taobao.windvane.packageapp;

public class WVPackageAppService {
    public static WVPackageAppConfig packageAppConfig;
}
