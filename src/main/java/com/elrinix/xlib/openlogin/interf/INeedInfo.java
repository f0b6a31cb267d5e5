package com.elrinix.xlib.openlogin.interf;

import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * 使用登录SDK，需要提供一些依赖,帮助SDK完成整个模块自完善.
 */

public interface INeedInfo {
    /**
     * 获取指定名称的SharedPreferences
     */
    SharedPreferences getSharedPreferences(String name);

    /**
     * 获取登录页面
     *
     * @return 登录页面
     */
    String getLoginUrl();

    /**
     * 获取注销页面
     *
     * @return 注销页面
     */
    String getLogoutUrl();

    /**
     * 获取验证用户是否是登录状态的页面
     *
     * @return 页面
     */
    String getCheckLoginStatusUrl();

    /**
     * 打开登录页面
     */
    void openLoginWebPage(int serverType);

    /**
     * 获取用户客户端信息
     */
    JSONObject getClientInfo();

    /**
     * 获取当前登录账户的id
     */
    String getCurrentAccountId();

    /**
     * 获取当前账户的ticket
     */
    String getCurrentServerTicket();

    /**
     * 根据不同的配置环境来选择不同的APPID
     */
    String getFbLoginAppId(boolean isRelease);

    /** Facebook登陆的拓展权限 */
    String getFbAuthPermissions();

    /**
     * Google登陆配置。
     */
    String getGoogleServerClientId();
}
