/*
 * The same parse-then-deliver contract as ResponseCallback, as an interface whose success and
 * failure calls also carry the request's RequestStatistics.
 */
package com.elrinix.xlib.network.http.callback;

import com.elrinix.xlib.network.http.statistics.RequestStatistics;

import okhttp3.Response;

public interface StatResponseCallback<T> {
    T parseResponse(Response response, int code);

    void onSuccess(T payload, int code, RequestStatistics statistics);

    void onFail(Exception e, RequestStatistics statistics);
}
