/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served): the JS bridge
 * plugin "WVPackageAppInfo". The stand-in's plugins carry no actions.
 */
package android.taobao.windvane.extra.jsbridge;

public class WVPackageAppInfo {
}
