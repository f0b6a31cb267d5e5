/*
 * Stand-in for the UC WebView SDK (com.uc.webview.export, not served; the tree holds only some of
 * its files). The SDK's own usage statistics: the pause and destroy events
 * are only logged here.
 */
package com.uc.webview.export.internal.interfaces;

import android.util.Log;

public interface IWaStat {

    final class WaStat {
        public static void onPause() {
            Log.d("SDKWaStat", "onPause");
        }

        public static void onDestroy() {
            Log.d("SDKWaStat", "onDestroy");
        }
    }
}
