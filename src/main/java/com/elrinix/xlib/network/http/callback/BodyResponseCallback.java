package com.elrinix.xlib.network.http.callback;

import java.io.IOException;

import okhttp3.s;
import okhttp3.t;

public abstract class BodyResponseCallback extends ResponseCallback {

    @Override
    public final Object parseResponse(s response, int code) {
        try {
            t body = response.g;
            if (body == null) {
                throw new IOException("not get response body, status is " + code);
            }
            return body.e();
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
