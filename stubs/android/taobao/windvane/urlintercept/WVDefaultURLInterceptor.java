/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served): the default url
 * interceptor. It intercepts nothing.
 */
package android.taobao.windvane.urlintercept;

public class WVDefaultURLInterceptor {
}
