/*
 * Sends login and logout requests to URLs supplied by INeedInfo and turns the JSON answers into
 * SparseArray results for an IBindCallBack. Each login or logout call starts its own thread. On a
 * failed answer, it restarts itself with the parameters and callback stored in the fields and
 * counts the attempt in loginRetries or logoutRetries. Only the attempt that stops retrying
 * invokes the callback. Login bodies are encrypted with the IEncrypt and Base64-encoded, while
 * logout and status-check bodies are plain JSON; the check body builder is shared with
 * CheckLoginStatusTask.
 */
package com.elrinix.xlib.openlogin.thirdplatform.base;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.elrinix.xlib.openlogin.interf.IEncrypt;
import com.elrinix.xlib.openlogin.interf.INeedInfo;
import com.elrinix.xlib.openlogin.util.Base64Encoder;
import com.elrinix.xlib.openlogin.util.HttpUtil;
import com.elrinix.xlib.openlogin.util.NetworkUtil;
import com.elrinix.xlib.openlogin.util.TextUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class UCAccountServerManager {
    public int checkRetries;
    /**
     * Callback and parameters of the latest login call, reused by the retry so that a retry
     * resends the same request.
     */
    IBindCallBack loginCallback;
    String loginParams;
    private IEncrypt encryptor;
    /**
     * Supplies the login, logout and check URLs. CheckLoginStatusTask reads it directly, hence
     * package access.
     */
    INeedInfo needInfo;
    Context context;
    IBindCallBack logoutCallback;
    String loginType;
    /**
     * logout sends whatever user id and service ticket are stored in these two public fields when
     * its thread builds the body.
     */
    public String userId;
    public String serviceTicket;
    /**
     * Each counter counts the retries started. Once it reaches 3, a failure is reported instead of
     * retried.
     */
    public int logoutRetries;
    public int loginRetries = 0;

    /**
     * Receives the result array. Key 0 is 1 on success and 3 on failure.
     */
    public interface IBindCallBack {
        void onBindResult(SparseArray sparseArray);
    }

    public UCAccountServerManager(INeedInfo needInfo, IEncrypt encryptor, Context context) {
        this.needInfo = needInfo;
        this.encryptor = encryptor;
        this.context = context;
    }

    /**
     * Stores the arguments for retries, then posts on a new thread, so the callback is invoked on
     * that background thread and not on the caller's.
     */
    public final void login(final String loginParams, final String loginType, final IBindCallBack callback) {
        this.loginParams = loginParams;
        this.loginType = loginType;
        this.loginCallback = callback;
        new Thread(new Runnable() {
            @Override
            public final void run() {
                // With a null callback the thread does nothing, so no request is sent.
                if (callback != null) {
                    final UCAccountServerManager manager = UCAccountServerManager.this;
                    String url = manager.needInfo.getLoginUrl();
                    JSONObject obj = manager.buildLoginBody(loginParams, loginType);
                    boolean needRetry = false;
                    String httpResult = HttpUtil.post(url, obj.toString());
                    // An empty response gives neither a callback nor a retry.
                    if (callback != null && !TextUtil.isEmpty(httpResult)) {
                        SparseArray result = new SparseArray();
                        result.put(0, Integer.valueOf(3));
                        JSONObject httpAnswer = null;
                        try {
                            httpAnswer = new JSONObject(httpResult);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (httpAnswer != null) {
                            try {
                                // When data is absent, getJSONObject throws. The catch leaves
                                // needRetry false, so the callback gets key 0 = 3 without any
                                // retry.
                                JSONObject data = httpAnswer.getJSONObject("data");
                                int status = httpAnswer.optInt("status");
                                boolean dataCorrect = false;
                                if (data != null && 200000 == status) {
                                    dataCorrect = true;
                                    result.put(0, Integer.valueOf(1));
                                    // On status 200000 the user id and nickname are always
                                    // written, as empty strings if missing. The remaining keys are
                                    // written only when their field is present.
                                    result.put(20, String.valueOf(data.optString("user_id")));
                                    result.put(23, data.optString("nickname"));
                                    if (data.has("service_ticket")) {
                                        result.put(5, data.optString("service_ticket"));
                                    }
                                    if (data.has("introduction")) {
                                        result.put(6, data.optString("introduction"));
                                    }
                                    if (data.has("first_login")) {
                                        result.put(7, data.optString("first_login"));
                                    }
                                    if (data.has("is_we_media")) {
                                        result.put(8, data.optString("is_we_media"));
                                    }
                                    // avatar_url wins. The third-party avatar goes under key 28
                                    // only when avatar_url is absent.
                                    if (data.has("avatar_url")) {
                                        result.put(19, data.optString("avatar_url"));
                                    } else if (data.has("third_party_avatar_uri")) {
                                        result.put(28, data.optString("third_party_avatar_uri"));
                                    }
                                } else if (data != null && 400 == status) {
                                    Log.e("devuser", "AS handleLoginResponse: st % ucid is illegle, plz check");
                                }
                                // On failure retry up to three times while the network is available
                                if (!dataCorrect) {
                                    needRetry = true;
                                    // Example: with the network up and loginRetries at 0, a failed
                                    // answer starts a new login thread and sets loginRetries to 1,
                                    // and this thread then skips the callback. After the third
                                    // retry fails, loginRetries is 3 and that failure goes to the
                                    // callback.
                                    if (!NetworkUtil.isNetworkAvailable(manager.context) || manager.loginRetries >= 3) {
                                        needRetry = false;
                                    } else {
                                        // The retry calls login again, which rewrites the stored
                                        // fields with the same values and spawns another thread.
                                        // The counter is bumped after that thread is started.
                                        manager.login(manager.loginParams, manager.loginType, manager.loginCallback);
                                        manager.loginRetries++;
                                    }
                                } else {
                                    needRetry = false;
                                }
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                            }
                        }
                        // Only an attempt that does not retry reports, so the callback fires at
                        // most once per chain of attempts.
                        if (!needRetry) {
                            callback.onBindResult(result);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Uses the same thread and retry pattern as login, with logoutRetries and logoutCallback. The
     * result carries only key 0: 1 on status 200000 and 3 otherwise.
     */
    public final void logout(final IBindCallBack callback) {
        this.logoutCallback = callback;
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (callback != null) {
                    final UCAccountServerManager manager = UCAccountServerManager.this;
                    String url = manager.needInfo.getLogoutUrl();
                    // Reads userId and serviceTicket from the fields when each thread runs, so
                    // every retry sends their current values.
                    JSONObject obj = UCAccountServerManager.buildLogoutBody(manager.userId, manager.serviceTicket);
                    boolean needRetry = false;
                    String httpResult = HttpUtil.post(url, obj.toString());
                    if (callback != null && !TextUtil.isEmpty(httpResult)) {
                        SparseArray result = new SparseArray();
                        result.put(0, Integer.valueOf(3));
                        JSONObject httpAnswer = null;
                        try {
                            httpAnswer = new JSONObject(httpResult);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (httpAnswer != null) {
                            try {
                                // A missing data object throws here and is reported as a failure
                                // without retry.
                                JSONObject data = httpAnswer.getJSONObject("data");
                                int status = httpAnswer.optInt("status");
                                if (data == null || 200000 != status) {
                                    needRetry = true;
                                    result.put(0, Integer.valueOf(3));
                                } else {
                                    result.put(0, Integer.valueOf(1));
                                }
                                // On failure retry up to three times while the network is available
                                if (needRetry) {
                                    needRetry = true;
                                    if (!NetworkUtil.isNetworkAvailable(manager.context) || manager.logoutRetries >= 3) {
                                        needRetry = false;
                                    } else {
                                        manager.logout(manager.logoutCallback);
                                        manager.logoutRetries++;
                                    }
                                } else {
                                    needRetry = false;
                                }
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                            }
                        }
                        if (!needRetry) {
                            callback.onBindResult(result);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Builds {"data": base64(encrypt(utf8 json))}, where the inner JSON holds login_params and
     * login_type. The encryptor sees only the UTF-8 bytes.
     */
    final JSONObject buildLoginBody(String loginParams, String loginType) {
        JSONObject data = new JSONObject();
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("login_params", loginParams);
            jSONObject.put("login_type", loginType);
            byte[] encryptData = null;
            try {
                // UTF-8 is a charset every Java platform must support, so the catch below is not
                // expected to run.
                encryptData = this.encryptor.encrypt(jSONObject.toString().getBytes("utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            data.put("data", Base64Encoder.encode(encryptData));
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        return data;
    }

    /**
     * The logout body sends user_id and service_ticket as a nested plain object, neither encrypted
     * nor encoded. JSONObject.put with a null value leaves that key out.
     */
    static JSONObject buildLogoutBody(String userId, String serviceTicket) {
        JSONObject data = new JSONObject();
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("user_id", userId);
            jSONObject.put("service_ticket", serviceTicket);
            data.put("data", jSONObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Returns an empty object when serviceTicket is null. Otherwise the ticket is Base64-encoded
     * from its bytes in the platform default charset (UTF-8 on Android) before being nested under
     * data.
     */
    static JSONObject buildCheckBody(String userId, String serviceTicket) {
        JSONObject data = new JSONObject();
        if (serviceTicket != null) {
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("user_id", userId);
                jSONObject.put("service_ticket", Base64Encoder.encode(serviceTicket.getBytes()));
                data.put("data", jSONObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }
}
