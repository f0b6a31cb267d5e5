/*
 * Process-wide DNS strategy that SmartDns reads on every lookup; it defaults to BOTH.
 */
package com.elrinix.xlib.network.http.dns;

public final class DnsMode {

    public enum Mode {
        ONLY_SYSTEM,
        ONLY_HTTP_DNS,
        BOTH
    }

    static Mode mode = Mode.BOTH;

    public static void setMode(Mode mode) {
        DnsMode.mode = mode;
    }

}
