/*
 * Stand-in for the Taobao anet network SDK (anet.channel, not served): a set-up call the app makes
 * before the ACCS setup. Its name in the SDK is not known here, so it keeps the short name the app
 * calls. The stand-in has no network layer to set up.
 */
package anet.channel;

public class b_2 {

    public static void b() {
    }
}
