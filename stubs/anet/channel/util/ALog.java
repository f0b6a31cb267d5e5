/*
 * Stand-in for the Taobao anet network SDK (anet.channel, not served), under the scrambled name
 * the app calls: its logger's set-up, which the stand-in has nothing to do for.
 */
package anet.channel.util;

public class ALog {

    public static void a() {
    }
}
