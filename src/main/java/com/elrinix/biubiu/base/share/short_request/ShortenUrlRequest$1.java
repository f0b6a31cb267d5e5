package com.elrinix.biubiu.base.share.short_request;

import com.elrinix.xlib.network.http.callback.BodyResponseCallback;

/**
 * HTTP callback that parses the body and reports the result to the request's callback.
 */
public final class ShortenUrlRequest$1 extends BodyResponseCallback {

    final ShortenUrlRequest request;

    public ShortenUrlRequest$1(final ShortenUrlRequest request) {
        this.request = request;
    }

    @Override
    public final void onSuccess(final Object data, final int n) {
        // The body must be a String; any other type throws ClassCastException here.
        final String s = (String) data;
        final ShortenUrlResponse response = this.request.parseResponse(s);
        // Without a callback the parsed result is simply dropped.
        if (this.request.callback == null) {
            return;
        }
        if (this.request.callback == null || response == null) {
            // A null parse result, including no matching entry, is reported as a failure.
            this.request.callback.onFailed(
                    this.request.contextRef.get(),
                    this.request.longUrl, "short url failed");
        } else {
            this.request.callback.onSuccess(
                    this.request.contextRef.get(),
                    this.request.longUrl, response);
        }
    }

    @Override
    public final void onFail(final Exception ex) {
        if (this.request.callback != null) {
            this.request.callback.onFailed(this.request.contextRef.get(),
                    this.request.longUrl, ex.getMessage());
        }
    }
}
