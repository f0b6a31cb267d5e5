/*
 * Shared HTTP flow for SDK requests: a subclass sets path and requestBody, then calls execute,
 * which POSTs the body as JSON with app id, SDK version, timestamp and a signature in the query
 * string. A 200 reply is read fully and passed to handleResponse, which checks result_code and
 * hands off to onRequestError or the subclass's parseData. The timestamp and nonce are fixed at
 * construction, and errorCode and errorDesc keep the last server error.
 */
package com.alvoro.attr.sdk.network;

import com.alvoro.attr.sdk.data.Constants;
import com.alvoro.attr.sdk.core.Dispatcher;
import com.alvoro.attr.sdk.log.AttrLog;
import com.alvoro.attr.sdk.settings.AppContextHolder;
import com.alvoro.attr.sdk.util.AppInfo;
import com.alvoro.attr.sdk.util.NetworkUtils;
import com.alvoro.attr.sdk.util.StringUtils;
import com.alvoro.attr.sdk.util.WsgUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 网络请求的基类
 */

public abstract class BaseRequest {

    /**
     * Copied from Constants.serverUrl when the object is built, so later changes to Constants do
     * not reach existing requests.
     */
    String baseUrl;            //基地址: 统一在Constants中设置
    protected String path;     //请求路径
    String requestBody;        //请求体
    String resultCode;
    String errorCode;
    String errorDesc;

    String timestamp;
    String nonce;              //应用ID

    public BaseRequest() {
        baseUrl = Constants.serverUrl;
        // Captured once per instance in milliseconds and used in both the query and the signature,
        // so the two always match.
        timestamp = String.valueOf(System.currentTimeMillis());
        nonce = AppInfo.getPackageName();
    }

    final void setPath(String path) {
        this.path = path;
    }

    /**
     * 1. 设置URL, 并且自动进行一些参数拼接操作
     * 2. 发起网络请求并拿到返回结果
     * 3. 处理返回结果
     * 4. 返回处理结果的结果
     *
     * @return 本次请求是否成功
     */
    final boolean execute() {
        HttpURLConnection connection = null;
        boolean result = false;
        // Without a network, nothing is sent and false is returned.
        if (!NetworkUtils.isNetworkAvailable(AppContextHolder.appContext)) {
            AttrLog.logWarning("AttrTracker-1.1.2.8", "No network available");
            return result;
        }
        try {
            // buildSignature signs nonce, timestamp and requestBody, so the body must be set
            // before execute; subclasses may override it to append a different parameter.
            String header = String.format("app_id=%s&sdk_version=%s&timestamp=%s",
                    nonce, "1.1.2.8", timestamp) + buildSignature();

            String urlStr = baseUrl + path + "?" + header;
            URL url = new URL(urlStr);

            AttrLog.logMessage("url:" + url.toString());

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            // Connect and read each allow 20 seconds; a timeout throws, is caught below, and
            // leaves the result false.
            connection.setConnectTimeout(20 * 1000);
            connection.setReadTimeout(20 * 1000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");

            OutputStream output = connection.getOutputStream();
            BufferedOutputStream bufferedOutput = new BufferedOutputStream(output);

            AttrLog.logMessage("request Body:" + requestBody);

            // getBytes with no argument encodes with the platform default charset.
            output.write(requestBody.getBytes());
            bufferedOutput.flush();
            bufferedOutput.close();
            output.close();

            int responseCode = connection.getResponseCode();
            // Only status 200 is parsed; any other code is logged and, except for EventRequest,
            // reported as a REQUEST_FAIL event.
            if (responseCode == 200) {
                InputStream input = connection.getInputStream();
                BufferedInputStream bufferedInput = new BufferedInputStream(input);
                ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int len;
                while ((len = bufferedInput.read(buf)) != -1) {
                    bufferStream.write(buf, 0, len);
                }
                input.close();
                bufferedInput.close();
                result = handleResponse(bufferStream.toByteArray());
            } else {
                AttrLog.logErrorMessage("AttrTracker-1.1.2.8", "Request Failed! code: " + responseCode);
                if (!(this instanceof EventRequest)) {
                    String message = "RequestClass: " + this.getClass().getSimpleName() + ", errorCode: " + responseCode;
                    Dispatcher.getInstance().logEvent("REQUEST_FAIL", message, "error");
                }
            }
            connection.disconnect();
        } catch (Exception e) {
            AttrLog.logError("AttrTracker-1.1.2.8", "", e);
        } finally {
            // This disconnect also runs when an exception skips the one above, so the connection
            // is always released.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * 对Response数据进行解析
     *
     * @param response 服务器返回的数据
     * @return 本次请求是否成功
     */
    private boolean handleResponse(byte[] response) {
        // A null or empty body gives false; a top-level value that is not a JSON object fails the
        // cast, is caught, and also gives false.
        boolean result = false;
        if (response != null && response.length > 0) {
            String responseString = StringUtils.bytesToString(response);
            AttrLog.logMessage(this.getClass().getName() + "-->Response: " + responseString);
            try {
                JSONTokener jsonParser = new JSONTokener(responseString);
                JSONObject responseJson = (JSONObject) jsonParser.nextValue();
                resultCode = responseJson.optString("result_code");
                AttrLog.logMessage("mResponseMessage: " + resultCode);

                // Any result_code other than SUCC, including a missing one that optString returns
                // as empty, is routed to onRequestError.
                if (!resultCode.equals("SUCC")) {
                    errorCode = responseJson.optString("error_code");
                    errorDesc = responseJson.optString("error_desc");
                    result = onRequestError(errorCode, errorDesc);
                } else {
                    JSONObject dataJson = responseJson.optJSONObject("data");
                    // A SUCC reply with missing or empty data counts as success without calling
                    // parseData.
                    if (dataJson == null || dataJson.length() == 0) {
                        result = true;
                        AttrLog.logWarning("AttrTracker-1.1.2.8", this.getClass().getSimpleName() + "Response -> No Data");
                    } else {
                        result = parseData(dataJson);
                    }
                }
            } catch (Throwable e) {
                AttrLog.logError("AttrTracker-1.1.2.8", "", e);
            }
        } else {
            AttrLog.logWarning("AttrTracker-1.1.2.8", "no-responseBody");
        }
        return result;
    }

    /**
     * 构造签名的数据
     *
     * @return 签名后的字符串
     */
    protected String buildSignature() {
        String extSign = "";
        // WsgUtils performs the signing; the result is appended to the query as a sign parameter.
        String signature = WsgUtils.buildSignature(nonce, timestamp, requestBody, extSign);
        return String.format("&sign=%s", signature);
    }

    /**
     * 解析具体的data数据
     *
     * @param data 数据
     * @return 本次请求是否成功
     */
    abstract boolean parseData(JSONObject data);

    /**
     * 服务器统一错误处理
     *
     * @param errorCode 错误码
     * @param errorDesc  错误信息
     * @return 请求是否成功
     */
    protected boolean onRequestError(String errorCode, String errorDesc) {
        String message = String.format("Request errorCode: %s, errorMsg: %s", errorCode, errorDesc);
        AttrLog.logErrorMessage("AttrTracker-1.1.2.8", message);
        // By default server errors are logged and treated as failure; subclasses may override
        // this.
        return false;
    }
}
