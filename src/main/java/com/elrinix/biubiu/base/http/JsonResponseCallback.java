/*
 * Turns a raw body response into a dispatch on the "status" field of the JSON. A missing status or
 * 200000 goes to onSuccess(String). Six listed codes each go to their own hook, and any other code
 * also reaches onSuccess. Transport failures all go to onNetworkError. Subclasses must implement
 * onSuccess(String) and onNetworkError. The other hooks do nothing by default, so a listed status
 * that is not overridden is silently dropped.
 */
package com.elrinix.biubiu.base.http;

import com.elrinix.xlib.log.Logger;
import com.elrinix.xlib.network.http.callback.BodyResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonResponseCallback extends BodyResponseCallback {
    @Override
    public final void onSuccess(final Object response, final int code) {
        final String body = (String)response;
        try {
            final JSONObject jsonObject = new JSONObject(body);
            // For example, {"status":400003} calls onRateLimited and returns, and onSuccess is
            // never called for it.
            if (jsonObject.has("status") && jsonObject.getInt("status") != 200000) {
                // The "message" field is preferred and "msg" is the fallback. The text is only
                // logged and is not passed to any hook.
                String message = jsonObject.optString("message", null);
                if (message == null) {
                    message = jsonObject.optString("msg", null);
                }
                if (message != null) {
                    Logger.info("RocketsStringResponseCallback", message);
                }
                switch (jsonObject.getInt("status")) {
                    case 400001: {
                        this.onTokenExpired();
                        return;
                    }
                    case 400002: {
                        this.onAccountBlocked();
                        return;
                    }
                    case 400003: {
                        this.onRateLimited();
                        return;
                    }
                    case 400004: {
                        this.onServerBusy();
                        return;
                    }
                    case 400005: {
                        this.onInvalidParams();
                        return;
                    }
                    case 400006: {
                        this.onBusinessError(body);
                        return;
                    }
                    // Unlisted non-success codes still arrive in onSuccess. Subclasses that care
                    // about them must read the status themselves.
                    default: {
                        this.onSuccess(body);
                        break;
                    }
                }
            }
            else {
                this.onSuccess(body);
            }
        }
        catch (JSONException ex) {
            this.onSuccess(body);
        }
    }

    protected abstract void onNetworkError();

    @Override
    public final void onFail(final Exception ex) {
        this.onNetworkError();
    }

    protected abstract void onSuccess(final String body);

    protected void onTokenExpired() {
    }

    protected void onAccountBlocked() {
    }

    protected void onRateLimited() {
    }

    protected void onServerBusy() {
    }

    protected void onInvalidParams() {
    }

    protected void onBusinessError(final String body) {
    }
}
