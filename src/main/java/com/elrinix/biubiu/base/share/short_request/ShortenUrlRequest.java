package com.elrinix.biubiu.base.share.short_request;

import android.content.Context;

import com.elrinix.common.util.text.StringUtil;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShortenUrlRequest {

    public static final String appName;
    public static final String authKey;
    public static final String shortenEndpoint;
    IRequestCallback<ShortenUrlResponse> callback;
    /**
     * Held weakly so a pending request does not keep the context alive; callbacks may receive
     * null.
     */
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
     * Returns the first array entry whose url_long equals this request's longUrl and whose
     * url_short is non-empty; empty input, malformed JSON or no match give null.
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
                            // An entry without a success field reads as false.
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
}
