/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served), under the scrambled
 * name the app calls; in the SDK this is WVURLInterceptService: a(handler) registers the url
 * interceptor, kept here.
 */
package android.taobao.windvane.urlintercept;

public class c {

    private static d handler;

    public static synchronized void a(d interceptHandler) {
        handler = interceptHandler;
    }
}
