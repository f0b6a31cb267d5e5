package com.elrinix.biubiu.base.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * 封装的吐丝类
 */
public final class ToastDispatcher {
    /**
     * Stays null until init runs.
     */
    private static IToast toastImpl;
    /**
     * @see android.widget.Toast#LENGTH_SHORT
     */
    public static int shortDuration = Toast.LENGTH_SHORT;

    /**
     * @see android.widget.Toast#LENGTH_LONG
     */
    public static int longDuration = Toast.LENGTH_LONG;

    /**
     * Must be called before the first show call; until then showShort and showLong silently do
     * nothing.
     */
    public static void init() {
        toastImpl = WindowToast.getInstance();
    }

    /**
     * 显示短吐丝
     *
     * @param context 上下文
     * @param text    吐丝的内容
     */
    public static void showShort(Context context, String text) {
        if (null != toastImpl) {
            toastImpl.showToast(context, text, shortDuration);
        }
    }

    /**
     * 显示长吐丝
     *
     * @param context 上下文
     * @param text    吐丝的内容
     */
    public static void showLong(Context context, String text) {
        if (null != toastImpl) {
            toastImpl.showToast(context, text, longDuration);
        }
    }
}
