/*
 * A platform web message built from an SDK message object. getData reads that object's data field
 * at call time, so later changes to the field show through.
 */
package com.uc.webview.export.internal.android;

import android.annotation.TargetApi;
import android.webkit.WebMessage;

import com.uc.webview.export.WebMessageData;

@TargetApi(23)
public final class WebMessageImpl extends WebMessage {

    public WebMessageImpl(WebMessageData message) {
        super(message.data);
        source = message;
    }

    @Override
    public final String getData() {
        return source.data;
    }

    private WebMessageData source;
}
