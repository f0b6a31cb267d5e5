package com.elrinix.xlib.openlogin.interf;

import android.util.SparseArray;

/**
 * 登录结果回调接口。
 */

public interface ILoginResult {
    /**
     * 登录失败。
     */
    int LOGIN_FAIL = 0;
    /**
     * 登录成功。
     */
    int LOGIN_SUCCESS = 1;
    /**
     * 用户取消登录
     */
    int LOGIN_CANCEL = 2;

    /**
     * 该平台已经登录了。
     */
    int HAD_LOGIN = 3;

    /**
     * 登录态有效
     */
    int LOIGN_IS_VALID = 4;

    /**
     * 登录态无效
     */
    int LOIGN_NOT_VALID = 5;
    /**
     * 无网络。
     */
    int LOGIN_NO_NETWORK = -1;

    /**
     * 登录结果回调。
     */
    void onLoginResult(int platformId, int errorCode, SparseArray identInfo);

    /**
     * 提供额外用户信息。
     */
    void extendUserInfoFromThird(SparseArray info);
}
