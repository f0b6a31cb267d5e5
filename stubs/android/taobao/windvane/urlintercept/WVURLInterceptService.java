/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served):
 * WVURLInterceptService. registerInterceptor registers the url interceptor, kept here.
 */
package android.taobao.windvane.urlintercept;

public class WVURLInterceptService {

    private static WVDefaultURLInterceptor handler;

    public static synchronized void registerInterceptor(WVDefaultURLInterceptor interceptHandler) {
        handler = interceptHandler;
    }
}
