/*
 * Base for JSON HTTP requests. A subclass builds the transport request from the stored input and
 * turns the response string into a bean. execute stores the listener, enqueues the built request
 * with cache, and reports to the listener from whichever callback fires. Success and
 * business-error bodies are both parsed and delivered. Network errors and the token, account,
 * rate-limit, server-busy and invalid-params cases all deliver null.
 */
package com.elrinix.biubiu.request.core;

import android.content.Context;

import com.elrinix.biubiu.base.http.JsonResponseCallback;

public abstract class BaseRequest<T, R extends INoneProguard> {
    protected Context context;
    protected T request;
    protected ResponseListener listener;

    public BaseRequest(T data, Context context) {
        this.request = data;
        this.context = context;
    }

    /**
     * The listener may be null, in which case results are dropped; it is kept in a field that a
     * later execute call replaces.
     */
    public final void execute(ResponseListener<R> listener) {
        this.listener = listener;
        buildRequest().enqueueWithCache(new JsonResponseCallback() {

            @Override
            protected final void onNetworkError() {
                if (BaseRequest.this.listener != null) {
                    BaseRequest.this.listener.onResponse(null);
                }
            }

            @Override
            protected final void onSuccess(String response) {
                R result = BaseRequest.this.parseResponse(response);
                if (BaseRequest.this.listener != null) {
                    BaseRequest.this.listener.onResponse(result);
                }
            }

            @Override
            protected final void onTokenExpired() {
                // Each of these status cases goes through onNetworkError, so the listener receives
                // null and cannot tell them apart.
                onNetworkError();
            }

            @Override
            protected final void onAccountBlocked() {
                onNetworkError();
            }

            @Override
            protected final void onRateLimited() {
                onNetworkError();
            }

            @Override
            protected final void onServerBusy() {
                onNetworkError();
            }

            @Override
            protected final void onInvalidParams() {
                onNetworkError();
            }

            @Override
            protected final void onBusinessError(String response) {
                // A business-error body is parsed the same way as a success, so the listener gets
                // the bean, or null if parsing fails, and can inspect its fields.
                R result = BaseRequest.this.parseResponse(response);
                if (BaseRequest.this.listener != null) {
                    BaseRequest.this.listener.onResponse(result);
                }
            }
        });
    }

    protected abstract R parseResponse(String responseJson);

    protected abstract com.elrinix.xlib.network.http.request.BaseRequest buildRequest();
}
