/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served): the package-app
 * service; a is its config.
 */
package android.taobao.windvane.packageapp;

public class WVPackageAppService {
    public static c a;
}
