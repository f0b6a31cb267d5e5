/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served): WVAppParams, the
 * app's key and version that the SDK is initialised with.
 */
package android.taobao.windvane.config;

public class WVAppParams {
    public String appKey;
    public String appVersion;
}
