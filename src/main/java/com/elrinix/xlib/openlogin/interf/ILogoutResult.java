/*
 * Callback contract for logout outcomes: onLogoutResult receives a platform id, one of the result
 * codes below and an untyped identity object.
 */
package com.elrinix.xlib.openlogin.interf;

public interface ILogoutResult {
    /**
     * 注销失败。
     */
    int LOGOUT_FAIL = 0;
    /**
     * 注销本地成功,仅代表本地
     */
    int LOGOUT_LOCAL = 1;

    /**
     * 注销成功。
     */
    int LOGOUT_SUCCESS = 2;
    /**
     * 用户取消注销
     */
    int LOGOUT_CANCEL = 4;

    /**
     * 已经注销过
     */
    int HAD_LOGOUT = 3;
    /**
     * 无网络。
     */
    int LOGOUT_NO_NETWORK = -1;

    /**
     * 注销结果回调。
     */
    void onLogoutResult(int platformId, int errorCode, Object identInfo);
}
