/*
 * Holds the mutable settings shared by the request types and hands them to BaseRequest, whose
 * constructor copies them when a subclass's build runs. One constructor starts from an HttpClient2
 * with empty headers. The other refills the settings from an existing request, so newBuilder can
 * produce an editable copy. Setters store a value and return this cast to T, so calls chain on the
 * concrete builder type; every query change rebuilds the url as a new HttpUrl.
 */
package com.elrinix.xlib.network.http.request;

import com.elrinix.xlib.network.http.HttpClient2;
import com.elrinix.xlib.network.http.IRequestProcessor;
import com.elrinix.xlib.network.http.cookie.CookieManager;
import com.elrinix.xlib.network.http.interceptor.LogInterceptor;

import java.util.Map;
import java.util.Set;

import okhttp3.Headers;
import okhttp3.HttpUrl;

/**
 * 所有 RequestBuilder 的父类，包含基本的 url, tag,headers，retryCount 等基本request属性。通过调用接口例如setRetryCount,
 * setConnectTimeout 等进行设置。
 *
 * @param <T> 继承RequestBuilder的builder
 */

public abstract class RequestBuilder<T extends RequestBuilder> {

    protected HttpClient2 client;

    protected HttpUrl url;

    protected Object tag;

    /**
     * Headers are gathered in a builder so they can be added one at a time; add appends, so the
     * same name can appear more than once.
     */
    protected Headers.Builder headersBuilder;

    protected int retryCount;

    protected int connectTimeout;

    protected int readTimeout;

    protected boolean cacheEnabled = true;

    protected String cacheKey = null;

    protected boolean logEnabled = false;

    protected LogInterceptor.Level logLevel = null;

    protected CookieManager cookieManager;

    protected IAsyncRequestParamsHandler paramsHandler;

    protected boolean statisticsEnabled;

    protected IRequestProcessor requestProcessor;

    public RequestBuilder(HttpClient2 client) {
        this.client = client;
        this.headersBuilder = new Headers.Builder();
    }

    /**
     * The headers go into a fresh Headers.Builder, so edits here leave the source request's
     * headers unchanged.
     */
    public RequestBuilder(BaseRequest request) {
        this.client = request.client;

        this.url = request.url;
        this.tag = request.tag;
        if (request.headers != null) {
            this.headersBuilder = request.headers.newBuilder();
        } else {
            this.headersBuilder = new Headers.Builder();
        }

        this.retryCount = request.retryCount;
        this.connectTimeout = request.connectTimeout;
        this.readTimeout = request.readTimeout;
        this.cacheEnabled = request.cacheEnabled;
        this.logEnabled = request.logEnabled;
        this.logLevel = request.logLevel;
        this.cacheKey = request.cacheKey;
        this.cookieManager = request.cookieManager;

        this.paramsHandler = request.paramsHandler;

        this.statisticsEnabled = request.statisticsEnabled;
    }

    /**
     * Each subclass returns its own request type, whose constructor runs BaseRequest's setup from
     * this builder.
     */
    public abstract BaseRequest build();

    /**
     * 设置重试次数
     */
    public final T setRetryCount(int times) {
        this.retryCount = times;
        // The unchecked cast holds as long as each subclass passes itself as T, as every builder
        // shown does, for example GetRequest.Builder extends RequestBuilder<Builder>.
        return (T) this;
    }

    /**
     * 设置超时时间
     */
    public final T setConnectTimeout(int timeout) {
        // Stored as given, with no range check; both timeouts default to 0.
        this.connectTimeout = timeout;
        return (T) this;
    }

    /**
     * 设置读取超时时间
     */
    public final T setReadTimeout(int timeout) {
        this.readTimeout = timeout;
        return (T) this;
    }


    /**
     * 开启请求Cache
     */
    public final T enableCache() {
        this.cacheEnabled = true;
        return (T) this;
    }

    /**
     * 设置URL
     */
    public final T setUrl(String urlString) {
        // HttpUrl.parse returns null for text it cannot read, such as text without an http or
        // https scheme, and build then fails. setUrl must come before any query call, since those
        // read this.url.
        this.url = HttpUrl.parse(urlString);
        return (T) this;
    }

    /**
     * 添加链接尾部参数，如 ?param1=xx&param2=xxx
     *
     * @param params 以key:value 存放
     */
    public final T addQueryParams(Map<String, String> params) {
        // Entries are appended, not replaced, so an existing key gets a second value: url ?a=1
        // plus {a=2} gives ?a=1&a=2. A null or empty map leaves the url unchanged.
        if (params != null && params.size() > 0) {
            HttpUrl.Builder urlBuilder = this.url.newBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            this.url = urlBuilder.build();
        }
        return (T) this;
    }

    public final T addQueryParam(String key, String value) {
        // Needs url set first; HttpUrl percent-encodes the key and value as they are added.
        HttpUrl.Builder urlBuilder = this.url.newBuilder();
        urlBuilder.addQueryParameter(key, value);
        this.url = urlBuilder.build();
        return (T) this;
    }


    /**
     * 添加公共请求头
     */
    public final T addHeaders(Map<String, String> headers) {
        // headers must not be null. Each entry is appended, so names already present gain another
        // value, and Headers.Builder throws IllegalArgumentException on a name or value it does
        // not accept.
        if (!headers.isEmpty()) {
            Set<Map.Entry<String, String>> entries = headers.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                this.headersBuilder.add(entry.getKey(), entry.getValue());
            }
        }
        return (T) this;
    }

    /**
     * 添加一条公共请求头
     */
    public final T addHeader(String key, String value) {
        this.headersBuilder.add(key, value);
        return (T) this;
    }

    public final T setRequestProcessor(IRequestProcessor requestProcessor) {
        this.requestProcessor = requestProcessor;
        return (T) this;
    }
}
