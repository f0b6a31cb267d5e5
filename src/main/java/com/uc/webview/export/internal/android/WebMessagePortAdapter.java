/*
 * Keeps a platform message port for the SDK port base class. It targets API 23, the level at which
 * WebMessagePort was added.
 */
package com.uc.webview.export.internal.android;

import android.annotation.TargetApi;
import android.webkit.WebMessagePort;

import com.uc.webview.export.WebMessagePortBase;

@TargetApi(23)
public final class WebMessagePortAdapter extends WebMessagePortBase {

    WebMessagePortAdapter(WebMessagePort webPort) {
        this.webPort = webPort;
    }

    WebMessagePort webPort;
}
