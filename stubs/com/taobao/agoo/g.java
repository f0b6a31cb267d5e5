/*
 * Stand-in for the Taobao agoo push SDK (com.taobao.agoo, not served), under the scrambled name
 * the app calls; in the SDK's public API this is TaobaoRegister: a(ctx, tag, appKey, appSecret,
 * ttid, f) is register, b(ctx, e) is bindAgoo, a(ctx, alias, e) is setAlias, a(ctx, e) is
 * removeAlias. No server is contacted: each call records its state in the "agoo_stub" preferences
 * and answers the callback at once, on the calling thread. Messages reach the app through
 * TaobaoBaseIntentService.deliverMessage.
 */
package com.taobao.agoo;

import android.content.Context;
import android.content.SharedPreferences;

import com.taobao.accs.AccsException;

public class g {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("agoo_stub", Context.MODE_PRIVATE);
    }

    public static void a(Context context, String tag, String appKey, String appSecret, String ttid, f callback)
            throws AccsException {
        if (context == null || appKey == null || appKey.length() == 0) {
            throw new AccsException("register params null");
        }
        prefs(context).edit().putString("app_key", appKey).putString("tag", tag).putBoolean("registered", true)
                .apply();
        if (callback != null) {
            callback.d_();
        }
    }

    public static void b(Context context, e callback) {
        if (context == null || !prefs(context).getBoolean("registered", false)) {
            if (callback != null) {
                callback.a("504.1", "bindAgoo before register");
            }
            return;
        }
        prefs(context).edit().putBoolean("bound", true).apply();
        if (callback != null) {
            callback.a();
        }
    }

    public static void a(Context context, String alias, e callback) {
        if (context == null || alias == null || alias.length() == 0) {
            if (callback != null) {
                callback.a("504.1", "alias null");
            }
            return;
        }
        prefs(context).edit().putString("alias", alias).apply();
        if (callback != null) {
            callback.a();
        }
    }

    public static void a(Context context, e callback) {
        if (context != null) {
            prefs(context).edit().remove("alias").apply();
        }
        if (callback != null) {
            callback.a();
        }
    }
}
