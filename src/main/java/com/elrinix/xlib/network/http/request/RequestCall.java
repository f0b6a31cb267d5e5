package com.elrinix.xlib.network.http.request;

import android.os.Handler;

import com.elrinix.xlib.network.http.Cancelable;
import com.elrinix.xlib.network.http.callback.ResponseCallback;
import com.elrinix.xlib.network.http.callback.StatResponseCallback;
import com.elrinix.xlib.network.http.cookie.CookieJarAdapter;
import com.elrinix.xlib.network.http.statistics.NetworkStat;
import com.elrinix.xlib.network.http.statistics.RequestStatistics;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One execution of a {@link BaseRequest}: runs its request processor, applies its timeouts, cookie
 * manager and async params, then sends it through OkHttp. A call that times out is sent again up
 * to retryCount times. Async results are parsed on the OkHttp thread and delivered on the client's
 * main handler.
 */
public final class RequestCall {

    private final BaseRequest request;
    private final OkHttpClient okHttpClient;
    private final Request okHttpRequest;
    private final Handler handler;
    private final RequestStatistics statistics;
    private final NetworkStat<Request> networkStat;
    private final int retryCount;
    private int currentRetryCount = 0;

    volatile Call call;

    public RequestCall(BaseRequest request) {
        // The processor works on the built request and returns the one to send; the processed
        // request carries no processor, so it is not processed again.
        if (request.requestProcessor != null) {
            request = request.requestProcessor.proceed(request);
        }
        this.request = request;
        this.handler = request.mainHandler;
        this.statistics = request.statistics;
        this.networkStat = request.networkStat;
        this.retryCount = request.retryCount;

        Request okRequest = request.getOkHttpRequest();
        if (request.paramsHandler != null) {
            Map<String, String> params = new LinkedHashMap<>();
            request.paramsHandler.onHandleParams(params);
            if (!params.isEmpty()) {
                HttpUrl.Builder urlBuilder = okRequest.url().newBuilder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
                okRequest = okRequest.newBuilder().url(urlBuilder.build()).build();
            }
        }
        this.okHttpRequest = okRequest;

        // Per-request settings derive a client sharing the base client's pool and dispatcher;
        // 0 keeps the base client's value.
        OkHttpClient client = request.okHttpClient;
        if (request.connectTimeout > 0 || request.readTimeout > 0 || request.cookieManager != null) {
            OkHttpClient.Builder builder = client.newBuilder();
            if (request.connectTimeout > 0) {
                builder.connectTimeout(request.connectTimeout, TimeUnit.MILLISECONDS);
            }
            if (request.readTimeout > 0) {
                builder.readTimeout(request.readTimeout, TimeUnit.MILLISECONDS);
            }
            if (request.cookieManager != null) {
                builder.cookieJar(new CookieJarAdapter(request.cookieManager));
            }
            client = builder.build();
        }
        this.okHttpClient = client;
        this.call = client.newCall(this.okHttpRequest);
    }

    /**
     * Sends the request on the calling thread. The caller owns (and must close) the response.
     */
    public final Response execute() throws IOException {
        startStatistics();
        while (true) {
            try {
                Response response = call.execute();
                finishStatistics(response.code(), null);
                return response;
            } catch (IOException e) {
                if (e instanceof SocketTimeoutException && currentRetryCount < retryCount) {
                    currentRetryCount++;
                    call = okHttpClient.newCall(okHttpRequest);
                    continue;
                }
                finishStatistics(0, e);
                throw e;
            }
        }
    }

    /**
     * Sends the request on OkHttp's dispatcher.
     *
     * @param cacheCall a call prepared earlier for this request, sent as it is; null sends a new
     *                  call
     */
    public final <T> Cancelable enqueue(Call cacheCall, final ResponseCallback<T> callback) {
        startStatistics();
        call = cacheCall != null ? cacheCall : okHttpClient.newCall(okHttpRequest);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call failedCall, IOException e) {
                if (e instanceof SocketTimeoutException && currentRetryCount < retryCount
                        && !failedCall.isCanceled()) {
                    currentRetryCount++;
                    call = okHttpClient.newCall(okHttpRequest);
                    call.enqueue(this);
                    return;
                }
                finishStatistics(0, e);
                deliverFail(callback, e);
            }

            @Override
            public void onResponse(Call responseCall, Response response) {
                int code = response.code();
                finishStatistics(code, null);
                try {
                    T payload = callback.parseResponse(response, code);
                    deliverSuccess(callback, payload, code);
                } catch (Exception e) {
                    deliverFail(callback, e);
                } finally {
                    response.close();
                }
            }
        });

        return new Cancelable() {
            @Override
            public void cancel() {
                call.cancel();
            }
        };
    }

    private <T> void deliverSuccess(final ResponseCallback<T> callback, final T payload, final int code) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (statistics != null && callback instanceof StatResponseCallback) {
                    ((StatResponseCallback<T>) callback).onSuccess(payload, code, statistics);
                } else {
                    callback.onSuccess(payload, code);
                }
            }
        });
    }

    private <T> void deliverFail(final ResponseCallback<T> callback, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (statistics != null && callback instanceof StatResponseCallback) {
                    ((StatResponseCallback<T>) callback).onFail(e, statistics);
                } else {
                    callback.onFail(e);
                }
            }
        });
    }

    private void startStatistics() {
        if (statistics != null) {
            statistics.startTime = System.currentTimeMillis();
        }
    }

    private void finishStatistics(int code, Exception e) {
        if (statistics != null) {
            statistics.endTime = System.currentTimeMillis();
            statistics.costTime = statistics.endTime - statistics.startTime;
            statistics.code = code;
            statistics.retryCount = currentRetryCount;
            statistics.exception = e != null ? e.getClass().getSimpleName() + ": " + e.getMessage() : null;
            if (networkStat != null) {
                networkStat.onStat(okHttpRequest, statistics);
            }
        }
    }
}
