/*
 * Stand-in for the UC Apollo video player SDK (com.UCMobile.Apollo, not served): its global
 * settings. The stand-in loads no native library, so the path is only kept.
 */
package com.UCMobile.Apollo;

public class Global {
    public static String gApolloSoPath;
}
