/*
 * Carries messages between page JavaScript and native code. Pages call postMessage through the
 * injected interface. Subclasses claim methods with canHandleAction and handle them in onAction,
 * and the base class answers every other call with a 404 response. Replies are JSON built by
 * buildResponseMessage and injected on the main thread by calling window.jsBridge.onMessage
 * through loadUrl.
 */
package com.elrinix.xlib.webview;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import org.json.JSONObject;

public class JSBridge {
    public WebView webView;
    public boolean pushEnabled = true;
    private Context context;
    /**
     * WebView calls must run on the main thread, while JavaScript interface calls arrive on
     * another thread, so replies are posted here.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private android.os.Handler workHandler;

    public JSBridge(Context context, WebView webView) {
        HandlerThread thread = new HandlerThread("ImageWorkHandler");
        thread.start();
        workHandler = new Handler(thread.getLooper());
        this.webView = webView;
        this.context = context;
    }

    /**
     * After release, post and sendResponse do nothing, so late replies are dropped instead of
     * reaching a destroyed view.
     */
    public void release() {
        webView = null;
        context = null;
        mainHandler = null;
        workHandler = null;
    }

    public final void post(Runnable action) {
        if (mainHandler != null) {
            mainHandler.post(action);
        }
    }

    // TO JS
    public final void sendResponse(String reqMsgId, Object body, int code) {
        // With pushEnabled false, no reply is built or sent.
        if (pushEnabled) {
            final String response = buildResponseMessage(reqMsgId, body, code);
            post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        String invoke = "javascript:window.jsBridge.onMessage(" + response + ")";
                        webView.loadUrl(invoke);
                    }
                }
            });
        }
    }

    public static String buildPushMessage(String eventName, Object body) {
        JSONObject msg = new JSONObject();
        try {
            // type carries the enum ordinal, which is 1 for PUSH.
            msg.put("type", JSBridgeValue.MsgType.PUSH.ordinal());
            msg.put("eventName", eventName);
            msg.put("body", body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg.toString();
    }

    private static String buildResponseMessage(String reqMsgId, Object body, int code) {
        JSONObject resp = new JSONObject();
        try {
            // type is 3, the RESPONSE ordinal, and body is left out when it is null.
            resp.put("type", JSBridgeValue.MsgType.RESPONSE.ordinal());
            resp.put("reqMsgId", reqMsgId);
            resp.put("code", code);
            if (body != null)
                resp.put("body", body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resp.toString();
    }

    // FROM JS
    @JavascriptInterface
    public void postMessage(String method, String msg) {
        final String passWebMethod = method;
        final String passMsgContent = msg;
        // The base canHandleAction always returns false, so without a subclass every call gets a
        // NOT_FOUND reply.
        if (canHandleAction(passWebMethod)) {
            onAction(passWebMethod, passMsgContent);
        } else {
            try {
                JSONObject msgObj = new JSONObject(passMsgContent);
                // optString gives an empty string when msgId is missing; JSON that cannot be
                // parsed sends no reply but still shows the toast.
                String msgId = msgObj.optString("msgId");
                sendResponse(msgId, null, JSBridgeValue.StatusCode.NOT_FOUND.code);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Toast.makeText(context, "Can't action method [" + passWebMethod + "]", Toast.LENGTH_SHORT).show();
        }
    }

    public boolean canHandleAction(String action) {
        return false;
    }

    public void onAction(String passWebMethod, String passMsgContent) {
        // override by subclasses
    }
}
