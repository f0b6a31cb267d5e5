/*
 * Stand-in for the Taobao anet network SDK (anet.channel, not served), under the scrambled name
 * the app calls before the ACCS setup. The stand-in has no network layer to set up.
 */
package anet.channel;

public class b_2 {

    public static void b() {
    }
}
