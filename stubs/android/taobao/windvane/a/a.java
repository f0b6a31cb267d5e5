/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served): a set-up step of the
 * SDK's API layer that the app calls once after registering its plugins. Its name in the SDK is not
 * known here, so it keeps the short name the app calls. The stand-in has nothing to set up.
 */
package android.taobao.windvane.a;

public class a {

    public static void a() {
    }
}
