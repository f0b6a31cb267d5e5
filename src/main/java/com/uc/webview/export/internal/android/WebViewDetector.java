/*
 * Tracks whether any web view is on screen in order to report usage statistics. A view becoming
 * visible sets the shared resumed flag, and a view losing visibility schedules a pause check.
 * Detaching the last tracked view reports destroy. The web view set, the flag and the handler are
 * static members shared with the pause check.
 */
package com.uc.webview.export.internal.android;

import com.uc.webview.export.internal.WebViewStatBase;
import com.uc.webview.export.internal.interfaces.IWaStat;
import com.uc.webview.export.internal.interfaces.IWebView;
import com.uc.webview.export.utility.DebugConfig;
import com.uc.webview.export.internal.utility.LogUtils;

public final class WebViewDetector extends WebViewStatBase {
    Runnable visibilityCheck;

    public WebViewDetector() {
        this.visibilityCheck = new PauseCheckRunnable(this);
    }

    @Override
    public final void onWindowVisibilityChanged(final IWebView webView, final int visibility) {
        // Visibility 0 means visible, and the flag moves to 1 only when it is not already set.
        if (visibility == 0) {
            if (WebViewDetector.resumed != 1) {
                WebViewDetector.resumed = 1;
            }
        }
        else if (WebViewDetector.resumed == 1) {
            // Re-check visibility of all web views once pending events are handled.
            WebViewDetector.handler.removeCallbacks(this.visibilityCheck);
            // Removing the check before posting it keeps at most one check queued when several
            // views hide in quick succession.
            WebViewDetector.handler.post(this.visibilityCheck);
        }
    }

    @Override
    public final void onViewDetached(final IWebView webView) {
        WebViewDetector.webViews.remove(webView);
        // Destroy is reported whenever the set is empty after a removal, even if the removed view
        // was not tracked.
        if (WebViewDetector.webViews.isEmpty()) {
            if (DebugConfig.enabled) {
                LogUtils.log("SDKWaStat", "WebViewDetector:destroy");
            }
            IWaStat.WaStat.onDestroy();
        }
    }
}
