/*
 * Wraps a platform back/forward list by storing it in the field inherited from the SDK base class.
 */
package com.uc.webview.export.internal.android;

import android.webkit.WebBackForwardList;

import com.uc.webview.export.BackForwardListBase;

final class BackForwardListAdapter extends BackForwardListBase {

    BackForwardListAdapter(WebBackForwardList webList) {
        backForwardList = webList;
    }
}
