/*
 * Wraps platform web settings by storing them in the SDK settings class's field.
 */
package com.uc.webview.export.internal.android;

import com.uc.webview.export.WebSettings;

final class WebSettingsAdapter extends WebSettings {

    WebSettingsAdapter(
            android.webkit.WebSettings settings) {
        this.webkitSettings = settings;
    }
}
