/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served): the package-app
 * (offline H5 package) config the app hands to WVPackageAppService. It holds nothing.
 */
package android.taobao.windvane.packageapp;

public class WVPackageAppConfig {
}
