/*
 * Describes one login platform: its name, type code, and enabled and shown-in-login flags.
 */
package com.elrinix.xlib.openlogin.thirdplatform.config;

public final class PlatformInfo {
    String name;
    public boolean enabled;
    public int type;
    boolean showInLogin;
}
