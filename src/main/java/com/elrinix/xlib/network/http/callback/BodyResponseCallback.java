/*
 * Reads the whole response body as a string. parseResponse is final, so subclasses only supply
 * onSuccess and onFail. A missing body or a read failure reaches the caller as the original
 * exception, unwrapped.
 */
package com.elrinix.xlib.network.http.callback;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class BodyResponseCallback extends ResponseCallback {

    @Override
    public final Object parseResponse(Response response, int code) {
        try {
            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("not get response body, status is " + code);
            }
            // The body can be consumed only once, so this call uses it up.
            return body.string();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
