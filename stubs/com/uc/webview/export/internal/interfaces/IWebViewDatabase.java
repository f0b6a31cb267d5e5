/*
 * Stand-in for the UC WebView SDK (com.uc.webview.export, not served; the tree holds only some of
 * its files). The saved passwords and form data of the web view core.
 */
package com.uc.webview.export.internal.interfaces;

public interface IWebViewDatabase {
    boolean hasUsernamePassword();

    void clearUsernamePassword();

    boolean hasHttpAuthUsernamePassword();

    void clearHttpAuthUsernamePassword();

    boolean hasFormData();

    void clearFormData();
}
