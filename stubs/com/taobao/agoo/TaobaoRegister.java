/*
 * Stand-in for the Taobao agoo push SDK (com.taobao.agoo, not served): TaobaoRegister, of the SDK's
 * public API. No server is contacted: each call records its state in the "agoo_stub" preferences
 * and answers the callback at once, on the calling thread. Messages reach the app through
 * TaobaoBaseIntentService.deliverMessage.
 */
package com.taobao.agoo;

import android.content.Context;
import android.content.SharedPreferences;

import com.taobao.accs.AccsException;

public class TaobaoRegister {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("agoo_stub", Context.MODE_PRIVATE);
    }

    public static void register(Context context, String tag, String appKey, String appSecret, String ttid,
            IRegister callback) throws AccsException {
        if (context == null || appKey == null || appKey.length() == 0) {
            throw new AccsException("register params null");
        }
        prefs(context).edit().putString("app_key", appKey).putString("tag", tag).putBoolean("registered", true)
                .apply();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public static void bindAgoo(Context context, ICallback callback) {
        if (context == null || !prefs(context).getBoolean("registered", false)) {
            if (callback != null) {
                callback.onFailure("504.1", "bindAgoo before register");
            }
            return;
        }
        prefs(context).edit().putBoolean("bound", true).apply();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public static void setAlias(Context context, String alias, ICallback callback) {
        if (context == null || alias == null || alias.length() == 0) {
            if (callback != null) {
                callback.onFailure("504.1", "alias null");
            }
            return;
        }
        prefs(context).edit().putString("alias", alias).apply();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public static void removeAlias(Context context, ICallback callback) {
        if (context != null) {
            prefs(context).edit().remove("alias").apply();
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
