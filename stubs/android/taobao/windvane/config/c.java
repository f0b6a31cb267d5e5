/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served), under the scrambled
 * name the app uses; in the SDK this is WVAppParams: e = appKey, h = appVersion.
 */
package android.taobao.windvane.config;

public class c {
    public String e;
    public String h;
}
