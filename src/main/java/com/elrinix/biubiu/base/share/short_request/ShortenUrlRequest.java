/*
 * Describes one URL-shortening request and turns the server's reply into a ShortenUrlResponse for
 * the caller's IRequestCallback. ShortenResponseCallback is the HTTP body callback: on a reply it
 * runs parseResponse on the request and reports success or failure, and on a transport error it
 * passes the exception message on. The request holds its context only weakly, so the context
 * handed to the callback can be null.
 */
package com.elrinix.biubiu.base.share.short_request;

import android.content.Context;

import com.elrinix.common.util.text.StringUtil;
import com.elrinix.xlib.network.http.callback.BodyResponseCallback;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShortenUrlRequest {

    public static final String appName;
    public static final String authKey;
    public static final String shortenEndpoint;
    IRequestCallback<ShortenUrlResponse> callback;
    public WeakReference<Context> contextRef;
    public String longUrl;

    static {
        appName = "Biubiu";
        authKey = "YOUR_AUTH_KEY";
        shortenEndpoint = "http://shortener.example/short_url/shorten";
    }

    public ShortenUrlRequest(Context context, String longUrl,
                             IRequestCallback<ShortenUrlResponse> callback) {
        this.contextRef = new WeakReference<Context>(context);
        this.longUrl = longUrl;
        this.callback = callback;
    }

    /**
     * Expects a JSON array and returns the first object whose url_short is non-empty and whose
     * url_long matches this.longUrl, e.g. [{url_long:a,url_short:""},{url_long:a,url_short:s}]
     * with longUrl a yields the second; non-object elements are skipped, and empty input, bad JSON
     * or no match give null.
     */
    final ShortenUrlResponse parseResponse(String response) {
        if (!StringUtil.isEmpty(response)) {
            try {
                final JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    final JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if (jsonObject != null) {
                        final String longUrl = jsonObject.optString("url_long");
                        final String shortUrl = jsonObject.optString("url_short");
                        if (!StringUtil.isEmpty(shortUrl) && StringUtil.equals(longUrl, this.longUrl)) {
                            ShortenUrlResponse shortenUrlResponse = new ShortenUrlResponse();
                            shortenUrlResponse.longUrl = longUrl;
                            shortenUrlResponse.shortUrl = shortUrl;
                            // A missing success key reads as false, and the object is still
                            // returned.
                            shortenUrlResponse.success = jsonObject.optBoolean("success");
                            return shortenUrlResponse;
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }
        return null;
    }

    public static interface IRequestCallback<T> {
        void onSuccess(Context context, String longUrl, T response);

        void onFailed(Context context, String longUrl, String message);
    }

    public static final class ShortenResponseCallback extends BodyResponseCallback {

        final ShortenUrlRequest request;

        public ShortenResponseCallback(final ShortenUrlRequest request) {
            this.request = request;
        }

        @Override
        public final void onSuccess(final Object data, final int code) {
            final String body = (String) data;
            final ShortenUrlResponse response = this.request.parseResponse(body);
            // Without a callback the parsed result is discarded.
            if (this.request.callback == null) {
                return;
            }
            // A null parse result is reported as a failure with a fixed message rather than as an
            // exception.
            if (this.request.callback == null || response == null) {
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
                // The exception message is forwarded as-is and may be null.
                this.request.callback.onFailed(this.request.contextRef.get(),
                        this.request.longUrl, ex.getMessage());
            }
        }
    }
}
