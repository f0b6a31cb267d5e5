/*
 * Shared string constants: an SDK tag and a Google access-token key.
 */
package com.elrinix.xlib.openlogin.util;

/**
 * 登录相关常量
 */
public final class LoginConstants {

    public static String OPEN_SDK = "openSdk";

    public static String GOOGLE_ACCESS_TOKEN_KEY = "google_account_access_token";
}
