/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served), under the scrambled
 * name the app uses: the default url interceptor. It intercepts nothing.
 */
package android.taobao.windvane.urlintercept;

public class d {
}
