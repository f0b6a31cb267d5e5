/*
 * Runs on the detector's handler after a web view's window stops being visible. It reports a pause
 * statistic only when none of the tracked web views is still visible. It reads and resets the
 * detector's static resumed flag.
 */
package com.uc.webview.export.internal.android;

import com.uc.webview.export.internal.interfaces.IWaStat;
import com.uc.webview.export.internal.interfaces.IWebView;
import com.uc.webview.export.utility.DebugConfig;
import com.uc.webview.export.internal.utility.LogUtils;

import java.util.Iterator;

final class PauseCheckRunnable implements Runnable {
    final WebViewDetector detector;

    PauseCheckRunnable(final WebViewDetector detector) {
        this.detector = detector;
    }

    // Reports a pause once no tracked web view is visible any more.
    @Override
    public final void run() {
        boolean visible = false;
        final Iterator<IWebView> iterator = WebViewDetector.webViews.iterator();
        while (iterator.hasNext()) {
            // A window visibility of 0 is View.VISIBLE, and one visible view is enough to stop
            // scanning.
            if (iterator.next().getView().getWindowVisibility() == 0) {
                visible = true;
                break;
            }
        }
        if (!visible && WebViewDetector.resumed == 1) {
            if (DebugConfig.enabled) {
                LogUtils.log("SDKWaStat", "WebViewDetector:onPause");
            }
            IWaStat.WaStat.onPause();
            // Clearing the flag means a second queued check finds it at 0 and does not report the
            // same pause twice.
            WebViewDetector.resumed = 0;
        }
    }
}
