package com.elrinix.xlib.network.http;

import com.elrinix.xlib.network.http.request.BaseRequest;

/**
 * Rewrites a request right before it is sent (e.g. adds common URL parameters). Returns the request
 * to send.
 */
public interface IRequestProcessor {
    BaseRequest<?> proceed(BaseRequest<?> request);
}
