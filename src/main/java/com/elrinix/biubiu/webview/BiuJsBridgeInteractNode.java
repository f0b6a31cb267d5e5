/*
 * Serves the follow and unfollow call under route host "biujsbridge_interact". follow unpacks the
 * request with BridgeMessages.parseMessage, reads its arguments with defaults, and asks
 * FollowStatusCentre to follow or unfollow. The reply is sent later from the centre's callback,
 * with data true or false.
 */
package com.elrinix.biubiu.webview;

import android.text.TextUtils;
import android.util.Pair;

import com.elrinix.biubiu.features.base.centre.base.IRemoteCentre;
import com.elrinix.biubiu.features.base.centre.follow.FollowStatusCentre;
import com.elrinix.xlib.webview.JSBridgeValue;
import com.uc.base.router.IRouteCallback;
import com.uc.base.router.annotation.RouteAction;
import com.uc.base.router.annotation.RouteHostNode;
import com.uc.base.router.elements.RouteRequest;
import com.uc.base.router.elements.RouteType;

import org.json.JSONObject;

/**
 * Desc:BiuJSBridge的一些相关的接口list
 */
@RouteHostNode(host = BiuJsBridgeInteractNode.BiuJsBridgeInteractHandler.MODULE_NAME,
        type = RouteType.INNER)
public class BiuJsBridgeInteractNode {

    public static final class BiuJsBridgeInteractHandler implements IBiuJSBridgeHandler {
        static final String MODULE_NAME = "biujsbridge_interact";

        @Override
        public boolean isInAction(String path) {
            boolean isIn = false;
            for (Action action : Action.values()) {
                if (action.path.equals(path)) {
                    isIn = true;
                    break;
                }
            }
            return isIn;
        }

        @Override
        public String getModuleName() {
            return MODULE_NAME;
        }
    }

    public enum Action {
        // 关注
        A_FOLLOW("interact.follow");

        private String path;

        Action(String path) {
            this.path = path;
        }
    }

    /**
     * 关注
     * <p>
     * 请求参数: "userID" 用户id, "setFollow" 是否关注, "spm"
     * <p>
     * 返回值的data: 成功为 true，失败为 false
     *
     * @param message 路由请求
     */
    @RouteAction(path = "/interact.follow")
    public void follow(final RouteRequest message) {
        // 解析收到的message
        final Pair<String, JSONObject> data = BridgeMessages.parseMessage(message);
        if (data == null) {
            return;
        }
        final String requestID = data.first;
        final JSONObject json = data.second;

        // parse
        String userID = null;
        boolean setFollow = false;
        String spm = "biu.web.0.0";//默认值
        // Each key is read only when present, so missing keys keep their defaults; a present key
        // of the wrong type throws and leaves it and the later keys at their defaults.
        try {
            userID = json.opt("userID") == null ? null : json.getString("userID");
            // A missing setFollow means false, so the request becomes an unfollow.
            setFollow = json.opt("setFollow") == null ? false : json.getBoolean("setFollow");
            spm = json.opt("spm") == null ? spm : json.getString("spm");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 关注
        if (!TextUtils.isEmpty(userID)) {
            IRemoteCentre.ActionCallback callback = new IRemoteCentre.ActionCallback() {
                // Both outcomes answer with status OK, so the page must read the true or false
                // data to learn the result; the route callback is told OK either way.
                @Override
                public void onSuccess(Object result) {
                    BridgeMessages.sendMessage(message, "interact.follow", requestID, true, JSBridgeValue.StatusCode.OK.code);
                    if (message.getCallback() != null) {
                        message.getCallback().onRouteAction(message, IRouteCallback.RouteStatusCode.OK);
                    }
                }

                @Override
                public void onFailed(int code, String error) {
                    BridgeMessages.sendMessage(message, "interact.follow", requestID, false, JSBridgeValue.StatusCode.OK.code);
                    if (message.getCallback() != null) {
                        message.getCallback().onRouteAction(message, IRouteCallback.RouteStatusCode.OK);
                    }
                }
            };
            if (setFollow) {
                FollowStatusCentre.getInstance().follow(userID, callback, spm);
            } else {
                FollowStatusCentre.getInstance().unfollow(userID, callback, spm);
            }
        }

    }

}
