/*
 * Turns a builder's settings into a fixed okhttp3.Request and runs it, either blocking or through
 * a callback. The constructor copies each setting from the builder and takes the OkHttpClient,
 * request handler, network stats and main-thread Handler from the builder's HttpClient2. It then
 * seeds a Request.Builder with url, tag and headers. Subclass hooks then run in a set order:
 * initFromBuilder copies their own fields, createRequestBody makes a body from them, and
 * buildRequest adds the method and builds the final request. To change a request, callers take
 * newBuilder, edit it and build again; each execute or enqueue call wraps this object in a new
 * RequestCall.
 */
package com.elrinix.xlib.network.http.request;

import android.os.Handler;

import com.elrinix.xlib.network.http.Cancelable;
import com.elrinix.xlib.network.http.HttpClient2;
import com.elrinix.xlib.network.http.IRequestProcessor;
import com.elrinix.xlib.network.http.RequestHandler;
import com.elrinix.xlib.network.http.callback.ResponseCallback;
import com.elrinix.xlib.network.http.cookie.CookieManager;
import com.elrinix.xlib.network.http.interceptor.LogInterceptor;
import com.elrinix.xlib.network.http.result.ResultHolder;
import com.elrinix.xlib.network.http.statistics.NetworkStat;
import com.elrinix.xlib.network.http.statistics.RequestStatistics;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Request 基类。
 * BaseRequest 中的成员变量，都是不可更改的。 所有可改变的属性都更新到其RequestBuilder中，在newBuilder调用生成新的Builder，重新
 * build生成新的BaseRequest 对象。
 * <p/>
 * 转化流程： RequestBuilder --> BaseRequest(immutable) --> okhttp3.Request
 */

public abstract class BaseRequest<T extends RequestBuilder> {
    protected HttpUrl url;
    protected Object tag;
    protected Headers headers;


    protected int retryCount = 0;
    protected int connectTimeout = 0;
    protected int readTimeout = 0;
    protected boolean cacheEnabled = true;
    protected String cacheKey;

    protected boolean logEnabled;
    protected LogInterceptor.Level logLevel;
    protected CookieManager cookieManager;

    protected IAsyncRequestParamsHandler paramsHandler = null;
    protected IRequestProcessor requestProcessor;

    protected OkHttpClient okHttpClient;

    protected Request okHttpRequest;
    /**
     * Kept as a field so each subclass's buildRequest only has to add the method to the url, tag
     * and headers already set here.
     */
    protected Request.Builder requestBuilder;

    protected RequestHandler requestHandler;

    protected HttpClient2 client;
    protected NetworkStat<Request> networkStat;
    protected Handler mainHandler;

    protected RequestStatistics statistics = null;
    protected boolean statisticsEnabled;

    /**
     * The subclass hooks run inside this constructor, before any subclass field initializers run,
     * so subclass fields must be set in initFromBuilder and not by declaration, or the declaration
     * would overwrite them afterwards.
     */
    public BaseRequest(T builder) {
        this.client = builder.client;
        this.okHttpClient = this.client.getOkHttpClient();
        this.requestHandler = this.client.requestHandler;
        this.networkStat = this.client.networkStat;
        this.mainHandler = this.client.getHandler();

        this.url = builder.url;
        this.tag = builder.tag;
        // Headers are built here, so this request holds its own Headers, and later edits to the
        // builder's headersBuilder do not reach it.
        this.headers = builder.headersBuilder.build();

        this.retryCount = builder.retryCount;
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;

        this.cacheEnabled = builder.cacheEnabled;
        this.cacheKey = builder.cacheKey;
        this.logLevel = builder.logLevel;
        this.logEnabled = builder.logEnabled;
        this.cookieManager = builder.cookieManager;

        this.paramsHandler = builder.paramsHandler;

        this.statisticsEnabled = builder.statisticsEnabled;

        this.requestProcessor = builder.requestProcessor;

        // A RequestStatistics record is made only when statistics were turned on; otherwise
        // statistics stays null.
        if (this.statisticsEnabled) {
            this.statistics = new RequestStatistics();
            this.statistics.url = this.url.toString();
        }

        // A builder with no url, for example after setUrl got text HttpUrl.parse could not read,
        // fails here with IllegalArgumentException.
        if (this.url == null) {
            throw new IllegalArgumentException(" url not set, please check");
        }

        this.requestBuilder = new Request.Builder();
        this.requestBuilder.url(this.url);
        if (this.tag != null) {
            this.requestBuilder.tag(this.tag);
        }

        // Empty headers are skipped, leaving the Request.Builder with its own empty header set.
        if (this.headers != null && this.headers.size() > 0) {
            this.requestBuilder.headers(this.headers);
        }

        // Order matters: createRequestBody reads the fields initFromBuilder just set, and
        // buildRequest needs that body.
        initFromBuilder(builder);

        RequestBody body = createRequestBody();
        this.okHttpRequest = buildRequest(body);
    }

    /**
     * 给成员变量赋值
     */
    protected abstract void initFromBuilder(T builder);

    /**
     * 创建RequestBody, 给subClass实现
     */
    protected abstract RequestBody createRequestBody();

    /**
     * 构建OkHttp3需要的{@link Request},由各subClass实现
     */
    protected abstract Request buildRequest(RequestBody body);

    public final Request getOkHttpRequest() {
        return this.okHttpRequest;
    }

    public abstract T newBuilder();

    /**
     * 同步执行
     */
    public final ResultHolder<String> executeSync() throws IOException {
        // Blocks the calling thread until the response arrives; the status code is passed through
        // as is, with no check for success.
        RequestCall requestCall = new RequestCall(this);
        Response response = requestCall.execute();
        int code = response.code();
        ResponseBody body = response.body();
        // body.string() reads the stream to the end and closes it, so the body cannot be read
        // again from response; a null body gives an empty string.
        ResultHolder<String> holder = new ResultHolder<>(code, body != null ? body.string() : "");
        // Callers report the status text along with the code when it is not 200.
        holder.message = response.message();
        return holder;
    }

    /**
     * 异步执行
     *
     * @param callback 执行回用回调
     */
    public final <T> Cancelable enqueue(ResponseCallback<T> callback) {
        // Each call makes a fresh RequestCall, so the same request object can be enqueued more
        // than once.
        RequestCall requestCall = new RequestCall(this);
        return requestCall.enqueue(null, callback);
    }

    /**
     * 异步执行，传入 RequestCall 的 call
     *
     * @param callback 执行回用回调
     */
    public final <T> Cancelable enqueueWithCache(ResponseCallback<T> callback) {
        RequestCall requestCall = new RequestCall(this);
        // Passes the new RequestCall's own call field into enqueue, where the plain enqueue passes
        // null; what differs between the two depends on how RequestCall uses that argument.
        return requestCall.enqueue(requestCall.call, callback);
    }
}
