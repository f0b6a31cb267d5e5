/*
 * Stand-in for the Taobao anet network SDK (anet.channel, not served): its logger. a() is its
 * set-up, whose name in the SDK is not known here; the stand-in has nothing to do for it.
 */
package anet.channel.util;

public class ALog {

    public static void a() {
    }
}
