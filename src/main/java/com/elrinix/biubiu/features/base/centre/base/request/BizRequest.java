/*
 * Runs one business HTTP call and turns its JSON envelope into a typed result for an
 * IBizResponseCallback. execute asks the subclass for a builder, URL and parameters, builds the
 * request, then sends it asynchronously from the main thread or synchronously on any other thread,
 * and both routes end in the shared httpCallback. That callback treats status 200000 as success,
 * passes the "data" field to parseResponse and reports the result. Every other outcome goes to
 * onFail, with the server status or -1.
 */
package com.elrinix.biubiu.features.base.centre.base.request;

import android.os.Looper;

import com.elrinix.biubiu.base.params.url.CommonParamsFacade;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.other.AssertUtil;
import com.elrinix.xlib.network.http.callback.BodyResponseCallback;
import com.elrinix.xlib.network.http.request.BaseRequest;
import com.elrinix.xlib.network.http.request.RequestBuilder;
import com.elrinix.xlib.network.http.result.ResultHolder;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Description: 业务接口请求基类, 请查看 {@link BizGetRequest}、{@link BizJsonPostRequest}创建自己的请求类
 */
public abstract class BizRequest<T> {

    /**
     * Set once by the constructor. It stays null only when a null callback was passed and
     * AssertUtil.fail returned, and then each result path below goes to the null checks instead of
     * reporting.
     */
    IBizResponseCallback<T> bizResponseCallback;

    private BodyResponseCallback httpCallback = new BodyResponseCallback() {
        @Override
        public final void onFail(final Exception e) {
            // A null exception still yields a message, and transport failures are reported with
            // code -1.
            String errorMessage = e == null ? "exception-null" : e.getMessage();
            if (bizResponseCallback == null) {
                checkNullResponseCallback();
            } else {
                bizResponseCallback.onFail(-1, errorMessage);
            }
        }

        @Override
        public final void onSuccess(final Object response, int responseCode) {
            // The body is expected as a String; an empty or null body is reported as failure -1
            // without parsing.
            String strResponse = (String) response;
            if (StringUtil.isEmpty(strResponse)) {
                if (bizResponseCallback == null) {
                    checkNullResponseCallback();
                } else {
                    bizResponseCallback.onFail(-1, "response body is null");
                }
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(strResponse);
                // optInt gives 0 when "status" is missing or not a number, so {"message":"x"}
                // reports onFail(0, "x"); only exactly 200000 counts as success.
                int retCode = jsonObject.optInt("status");
                if (retCode != 200000) {
                    if (bizResponseCallback == null) {
                        checkNullResponseCallback();
                    } else {
                        bizResponseCallback.onFail(retCode, jsonObject.optString("message"));
                    }
                } else {
                    // parseResponse receives the "data" field as text, and optString gives "" when
                    // it is absent. For example, {"status":200000,"data":{"a":1}} passes the
                    // string {"a":1}.
                    T data = BizRequest.this.parseResponse(jsonObject.optString("data"));
                    if (bizResponseCallback == null) {
                        AssertUtil.fail("bizResponseCallback is null");
                    } else {
                        bizResponseCallback.onSuccess(data);
                    }
                }
            } catch (Exception e) {
                // Malformed JSON and exceptions from parseResponse arrive here and are reported as
                // -1 with the exception message. An exception thrown by the callback's own
                // onSuccess also lands here and turns into an onFail call.
                e.printStackTrace();
                if (bizResponseCallback == null) {
                    checkNullResponseCallback();
                } else {
                    bizResponseCallback.onFail(-1, e.getMessage());
                }
            }
        }
    };

    /**
     * @param bizResponseCallback 请求结果的回调
     */
    public BizRequest(IBizResponseCallback<T> bizResponseCallback) {
        if (bizResponseCallback == null) {
            AssertUtil.fail("bizResponseCallback is null");
        } else {
            this.bizResponseCallback = bizResponseCallback;
        }
    }

    /**
     * 执行网络请求
     */
    public final void execute() {
        // A fresh builder is created on every execute, so each call sends a new request. A null
        // builder stops here without reaching either callback.
        RequestBuilder httpRequestBuilder = createBuilder();
        if (httpRequestBuilder == null) {
            AssertUtil.check(false, "HttpRequestBuilder is null");
        } else {
            //统一添加通用参数
            httpRequestBuilder.setUrl(CommonParamsFacade.addCommonParams(getUrl()));
            // Query parameters are added only when getParams returns a non-empty map; null is
            // accepted and means none.
            HashMap<String, String> params = getParams();
            if (params != null && !params.isEmpty()) {
                httpRequestBuilder.addQueryParams(params);
            }
            BaseRequest request = httpRequestBuilder.build();

            //区分非主线程情况
            if (Looper.getMainLooper() == Looper.myLooper()) {
                // On the main thread the request is queued through the cache-aware async call,
                // execute returns at once, and results arrive later through httpCallback.
                request.enqueueWithCache(httpCallback);
            } else {
                // Off the main thread the call blocks and results are delivered on this same
                // thread. Any exception here, including a failed cast of the body, goes to onFail.
                // The response code is passed along, but httpCallback.onSuccess does not use it.
                try {
                    ResultHolder resultHolder = request.executeSync();
                    int responseCode = resultHolder.code;
                    String responseBody = (String) resultHolder.data;
                    httpCallback.onSuccess(responseBody, responseCode);
                } catch (Exception e) {
                    e.printStackTrace();
                    httpCallback.onFail(e);
                }
            }
        }
    }

    /**
     * Reached only when no callback is stored; it reports through AssertUtil instead of delivering
     * a result.
     */
    private void checkNullResponseCallback() {
        AssertUtil.check(false, "bizResponseCallback is null");
    }

    /**
     * 解析服务器返回的json数据
     *
     * @param dataJson 服务器返回的json数据({@code jsonObject.optString("data")})
     * @return 解析的数据结果
     */
    protected abstract T parseResponse(String dataJson) throws Exception;

    /**
     * Base URL for the request; execute runs it through CommonParamsFacade to add the shared
     * parameters before any query parameters are applied.
     */
    protected abstract String getUrl();

    /**
     * http 请求参数
     */
    protected abstract HashMap<String, String> getParams();

    /**
     * 创建请求build
     */
    protected abstract RequestBuilder createBuilder();

}
