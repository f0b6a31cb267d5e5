/*
 * Stand-in for the UC WebView SDK (com.uc.webview.export, not served; the tree holds only some of
 * its files). Debug switch, off.
 */
package com.uc.webview.export.utility;

public final class DebugConfig {
    public static boolean enabled = false;
}
