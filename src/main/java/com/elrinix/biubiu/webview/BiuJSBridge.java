/*
 * Routes JavaScript bridge actions from the page into the app router and relays router results
 * back to the page. canHandleAction accepts system.back in any letter case, or any action that a
 * registered handler claims. onAction turns other actions into a rocketsbiu URL whose host is the
 * claiming handler's module name and opens it through RocketsRouter. The navigation callback reads
 * a Bundle with the keys path, msgId, body and code, the same keys BridgeMessages.sendMessage
 * writes, and uses it to pick a response or a push message. system.back is sent to BackActionTask
 * instead, and release empties the handler list.
 */
package com.elrinix.biubiu.webview;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.route.RocketsRouter;
import com.elrinix.common.util.thread.ThreadUtil;
import com.elrinix.xlib.webview.JSBridge;
import com.elrinix.xlib.webview.JSBridgeValue;
import com.elrinix.xlib.webview.WebViewLoadTask;
import com.uc.base.router.elements.RouteType;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BiuJSBridge extends JSBridge {
    /**
     * Order matters: onAction takes the module name of the first handler whose isInAction returns
     * true.
     */
    private ArrayList<IBiuJSBridgeHandler> handlers = new ArrayList<>();
    /**
     * Wraps the container that back actions navigate; set to null by release.
     */
    private BridgeContext contextHolder;

    /**
     * The container's WebView goes to the base bridge, and the two handlers are registered in this
     * fixed order.
     */
    public BiuJSBridge(Context context, IWebViewContainer webViewContainer) {
        super(context, webViewContainer.getWebView());
        contextHolder = new BridgeContext(webViewContainer);
        handlers.add(new BiuJSBridgeNode.BiuJSBridgeNodeHandler());
        handlers.add(new BiuJsBridgeInteractNode.BiuJsBridgeInteractHandler());
    }

    @Override
    public final boolean canHandleAction(String action) {
        // system.back is always accepted; otherwise the loop returns true at the first handler
        // that claims the action and false once the list runs out, so an empty list (after
        // release) rejects everything else.
        if (!BridgeContext.isSystemBack(action)) {
            Iterator<IBiuJSBridgeHandler> iterator = handlers.iterator();

            IBiuJSBridgeHandler handler;
            boolean b;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                handler = iterator.next();
                b = handler.isInAction(action);
            } while (!b);

            return true;
        } else {
            return true;
        }
    }

    @Override
    public final void onAction(String action, String params) {
        if (!BridgeContext.isSystemBack(action)) {
            // Fallback host used when no handler claims the action, for example if onAction is
            // reached without a successful canHandleAction check.
            String moduleName = "biujsbridge";
            Iterator<IBiuJSBridgeHandler> iterator = handlers.iterator();

            while (iterator.hasNext()) {
                IBiuJSBridgeHandler handler = iterator.next();
                if (handler.isInAction(action)) {
                    moduleName = handler.getModuleName();
                    break;
                }
            }

            StringBuilder builder = new StringBuilder("rocketsbiu://").append(moduleName).append("/").append(action).append("?params=")
                    .append(encode(params)).append("&").append("routenodetype").append("=").append(RouteType.INNER.name());
            String url = builder.toString();
            // Uses the current activity when AppGlobals has one and otherwise the global context.
            RocketsRouter.openUrlWithCallback("", url, AppGlobals.getActivity() != null ? AppGlobals.getActivity() : AppGlobals.getContext(),
                    2457, -1, new RocketsRouter.NavigationCallback(new RocketsRouter.INavCallback() {
                        @Override
                        public final void onNavCallback(Bundle bundle) {
                            if (bundle != null) {
                                String path = bundle.getString("path");
                                String messageId = bundle.getString("msgId");
                                // A missing code is treated as the OK status.
                                Integer code = bundle.getInt("code", JSBridgeValue.StatusCode.OK.code);
                                // Login results with a msgId answer a pending page call; without
                                // one they are pushed to the page as a user_info_update, but only
                                // while pushEnabled is true.
                                if ("/user.login".equals(path)) {
                                    String responseData = bundle.getString("body");
                                    if (messageId != null) {
                                        BiuJSBridge.this.sendResponse(messageId, responseData, code);
                                    } else {
                                        JSONObject data = null;
                                        // A null or malformed body leaves data null, and the push
                                        // is still sent with null data.
                                        try {
                                            data = new JSONObject(responseData);
                                        } catch (Exception e) {
                                            data = null;
                                        }

                                        if (BiuJSBridge.this.pushEnabled) {
                                            String pushMessage = JSBridge.buildPushMessage("user_info_update", data);
                                            // The task gets only a weak reference to the web view,
                                            // so it does not keep the view reachable.
                                            BiuJSBridge.this.post(new WebViewLoadTask(BiuJSBridge.this, pushMessage, new WeakReference(webView)));
                                        }
                                    }
                                } else if ("/share.shareTo".equals(path)) {
                                    String body = bundle.getString("body");
                                    BiuJSBridge.this.sendResponse(messageId, body, code);
                                } else if ("/share.getAvailableShareType".equals(path)) {
                                    // The body for this path arrives as a string list, the form
                                    // BridgeMessages.sendMessage stores for ArrayList bodies, and
                                    // goes back as a JSON array.
                                    ArrayList shareTypes = bundle.getStringArrayList("body");
                                    BiuJSBridge.this.sendResponse(messageId, new JSONArray(shareTypes), code);
                                } else if ("/user.getUserInfo".equals(path)) {
                                    String body = bundle.getString("body");
                                    // A missing or non-JSON body gives the page a null user
                                    // object, still sent with the received code.
                                    JSONObject userInfo = null;

                                    try {
                                        userInfo = new JSONObject(body);
                                    } catch (Exception e) {
                                        userInfo = null;
                                    }

                                    BiuJSBridge.this.sendResponse(messageId, userInfo, code);
                                } else {
                                    // This literal has no leading slash, unlike the other paths,
                                    // and it is answered only when a msgId is present; any other
                                    // path gets no reply.
                                    if ("interact.follow".equals(path) && messageId != null) {
                                        String body = bundle.getString("body");
                                        BiuJSBridge.this.sendResponse(messageId, body, code);
                                    }

                                }
                            }
                        }
                    })
            );
        } else {
            BridgeContext context = this.contextHolder;
            if (!TextUtils.isEmpty(action)) {
                // The switch matches only the exact lowercase "system.back", so other letter cases
                // that isSystemBack accepts end in the default branch and do nothing.
                byte checkResult = -1;
                switch (action) {
                    case "system.back":
                        checkResult = 0;
                        break;
                    default:
                        break;
                }

                switch (checkResult) {
                    case 0:
                        // The task holds the BridgeContext itself, so setting contextHolder to
                        // null in release does not affect a task already queued.
                        ThreadUtil.execute(2, new BackActionTask(context));
                        break;
                    default:
                        break;
                }
            }

        }
    }

    @Nullable
    private static String encode(String param) {
        String encodeParam = null;
        try {
            encodeParam = URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodeParam = null;
            e.getMessage();
        }
        return encodeParam;
    }

    @Override
    public final void release() {
        super.release();
        if (handlers != null) {
            handlers.clear();
        }

        contextHolder = null;
    }
}
