/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served), under the scrambled
 * name the app calls once after registering its plugins (a set-up step of the SDK's API layer).
 * The stand-in has nothing to set up.
 */
package android.taobao.windvane.a;

public class a {

    public static void a() {
    }
}
