/*
 * Serves the page-facing share and account calls under route host "biujsbridge". Each @RouteAction
 * handler unpacks the request with BridgeMessages.parseMessage into a request id and JSON
 * arguments. It then works through the current activity, share or account singletons and answers
 * through BridgeMessages.sendMessage with an OK status. A request that fails to parse gets no
 * reply at all. The nested handler tells callers which paths this node owns, and login keeps the
 * account listener it registers in a shared field.
 */
package com.elrinix.biubiu.webview;

import android.app.Activity;
import android.util.Pair;

import com.elrinix.biubiu.CurrentActivityHolder;
import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.base.login.db.AccountEntity;
import com.elrinix.biubiu.base.login.interf.IAccount;
import com.elrinix.biubiu.base.menu.ShareDialogLauncher;
import com.elrinix.biubiu.base.share.ShareController;
import com.elrinix.biubiu.base.share.ShareEntity;
import com.elrinix.biubiu.base.share.ShareTargets;
import com.elrinix.biubiu.base.utdid.UtdidHelper;
import com.elrinix.common.util.os.AppContext;
import com.elrinix.xlib.encode.WsgEncodeManager;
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
@RouteHostNode(host = BiuJSBridgeNode.BiuJSBridgeNodeHandler.MODULE_NAME,
        type = RouteType.INNER)
public class BiuJSBridgeNode {

    /**
     * Lets the bridge ask whether a path belongs to this node; it expects paths without the
     * leading slash that Action paths carry.
     */
    public static final class BiuJSBridgeNodeHandler implements IBiuJSBridgeHandler {
        static final String MODULE_NAME = "biujsbridge";

        @Override
        public boolean isInAction(String path) {
            // Example: "user.login" becomes "/user.login" and matches A_LOGIN, while "/user.login"
            // becomes "//user.login" and matches nothing.
            String pathWithPreSplit = "/" + path;
            boolean isIn = false;
            for (Action action : Action.values()) {
                if (action.path.equals(pathWithPreSplit)) {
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
        // 分享
        A_SHARE("/share.shareTo"),
        // 可分享的列表
        A_SHARE_AVAILABLE_LIST("/share.getAvailableShareType"),
        // 触发登录
        A_LOGIN("/user.login"),
        // 获取用户信息
        A_GET_USER_INFO("/user.getUserInfo");
        private String path;

        Action(String path) {
            this.path = path;
        }
    }

    /**
     * 分享
     * <p>
     * 请求参数: "title" 分享的标题, "url" 分享内容, "needShorten" 是否需要短链, "type" 分享渠道
     * 当type的值 = "all"的时候，打开分享Panel，否则分享到此type的渠道
     * <p>
     * 返回值的data为空
     *
     * @param message 路由请求
     */
    @RouteAction(path = "/share.shareTo")
    public void share(final RouteRequest message) {
        // 解析收到的message
        final Pair<String, JSONObject> data = BridgeMessages.parseMessage(message);
        // No reply is sent when the request cannot be parsed.
        if (data == null) {
            return;
        }
        final String requestID = data.first;
        final JSONObject json = data.second;

        // parse
        String title = "";
        String url = "";
        boolean needShorten = false;
        String type = "";
        // Keys are read in order with strict getters, so a missing or mistyped key throws and
        // leaves that key and every later one at its default; e.g. without "needShorten" the type
        // also stays empty.
        try {
            title = json.getString("title");
            url = json.getString("url");
            needShorten = json.getBoolean("needShorten");
            type = json.getString("type");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 分享
        final ShareEntity shareEntity = new ShareEntity();
        shareEntity.title = title;
        shareEntity.url = url;
        shareEntity.type = type;
        shareEntity.content = null;
        shareEntity.extra = "";
        shareEntity.attachment = null;
        shareEntity.needShorten = needShorten;
        final Activity activity = CurrentActivityHolder.getInstance().getCurrentActivity();
        // Only the exact value "all" opens the share panel; any other type, including the empty
        // default, goes straight to ShareController.
        if (type != null && type.equals("all")) {
            ShareDialogLauncher.showShareDialog(activity, shareEntity);
        } else {
            ShareController.getInstance().shareTo(activity, type, shareEntity);
        }
        // 发送返回值
        BridgeMessages.sendMessage(message, "/share.shareTo", requestID,
                null, JSBridgeValue.StatusCode.OK.code);
    }

    /**
     * 可分享的列表
     * <p>
     * 返回值的data为可分享的列表
     *
     * @param message 路由请求
     */
    @RouteAction(path = "/share.getAvailableShareType")
    public void getShareAvailableShareList(final RouteRequest message) {
        // 解析收到的message
        final Pair<String, JSONObject> data = BridgeMessages.parseMessage(message);
        if (data == null) {
            return;
        }
        final String requestID = data.first;

        // 获得可分享的列表
        final Object dataArray = ShareTargets.getAvailableTargets();

        // 发送返回值
        BridgeMessages.sendMessage(message, "/share.getAvailableShareType",
                requestID, dataArray, JSBridgeValue.StatusCode.OK.code);
    }
    /**
     * 触发登录
     * <p>
     * 未登录时拉起登录，并在登录成功后返回用户信息；
     * 请求本身的返回值data为空
     *
     * @param message 路由请求
     */
    @RouteAction(path = "/user.login")
    public void login(final RouteRequest message) {
        // 解析收到的message
        final Pair<String, JSONObject> data = BridgeMessages.parseMessage(message);
        if (data == null) {
            return;
        }
        final String requestID = data.first;

        // A user who is already logged in gets only the immediate empty reply below; the page then
        // needs /user.getUserInfo for details.
        if (!AccountManager.getInstance().isLogined()) {
            Activity activity = CurrentActivityHolder.getInstance().getCurrentActivity();

            AccountManager.getInstance().login("biu.topic.login_show.page", activity);

            // 等待登录的返回
            this.mAccountLoginStateChangeListener = new IAccount.IAccountLoginStateChangeListener() {
                @Override
                public void accountLoginStatusChanged(final int statusCode) {
                    // Other status codes send nothing. On success a second message carries the
                    // user info with a null request id, and the route callback, when present, is
                    // told OK.
                    if (statusCode == AccountManager.LOGIN_SUCCESS) {
                        final JSONObject user = getLoginedUserInfo();
                        BridgeMessages.sendMessage(message, "/user.login", null, user, JSBridgeValue.StatusCode.OK.code);
                        if (message.getCallback() != null) {
                            message.getCallback().onRouteAction(message, IRouteCallback.RouteStatusCode.OK);
                        }
                    }
                }
            };
            AccountManager.getInstance().registerAccountStateChangeListener(mAccountLoginStateChangeListener);
        }

        // 发送异步返回值
        BridgeMessages.sendMessage(message, "/user.login", requestID,
                null, JSBridgeValue.StatusCode.OK.code);
    }


    /**
     * 获得用户登录信息
     * <p>
     * 返回值的data为用户信息，未登录时只有 isLogined = false
     *
     * @param message 路由请求
     */
    @RouteAction(path = "/user.getUserInfo")
    public void getUserInfo(final RouteRequest message) {
        // 解析收到的message
        final Pair<String, JSONObject> data = BridgeMessages.parseMessage(message);
        if (data == null) {
            return;
        }
        final String requestID = data.first;

        // The data always has isLogined; the other fields appear only for a logged-in user.
        final JSONObject user = this.getLoginedUserInfo();
        BridgeMessages.sendMessage(message, "/user.getUserInfo",
                requestID, user, JSBridgeValue.StatusCode.OK.code);
    }

    /**
     * 登录账号变更监听器
     */
    private IAccount.IAccountLoginStateChangeListener mAccountLoginStateChangeListener;

    /**
     * 获得用户登录信息
     */
    private JSONObject getLoginedUserInfo() {
        // Keys are put one by one, so an exception part way returns the object with only the keys
        // added so far; the result is never null.
        final JSONObject json = new JSONObject();
        try {
            if (AccountManager.getInstance().isLogined()) {
                json.put("isLogined", true);

                // While logged in, getCurrentAccount must return an account, since it is
                // dereferenced directly; its id, name and avatar URL are copied as they are.
                final AccountEntity account = AccountManager.getInstance().getCurrentAccount();
                json.put("userId", account.accountId);
                json.put("userName", account.name);
                json.put("userAvatar", account.avatarUrl);

                // UTDID
                json.put("utdid", UtdidHelper.getEncryptedUtdid(AppContext.getContext()));

                // 加入service ticket
                final String serviceTicket = AccountManager.getInstance().getServerTicket();
                json.put("serviceTicket", serviceTicket);

                // 计算token: 拼接后加密
                final StringBuilder originToken = new StringBuilder();
                originToken.append("serviceTicket=").append(serviceTicket);
                originToken.append("&userName=").append(account.name);
                originToken.append("&userId=").append(account.accountId);
                final String token = WsgEncodeManager.getInstance().encodeString(originToken.toString(), WsgEncodeManager.Type.Internal);

                // 加入token
                json.put("token", token);
            } else {
                // 未登录
                json.put("isLogined", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
