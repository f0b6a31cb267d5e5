package com.elrinix.biubiu.base.toast;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Interface to define real toast provider.
 */
public interface IToast {

    /**
     * 显示指定长短的Toast
     *
     * @param context  上下文
     * @param text     要显示的内容
     * @param duration 显示长短，{@link ToastDispatcher#shortDuration}和
     *                 {@link ToastDispatcher#longDuration}
     */
    void showToast(Context context, String text, int duration);

    /**
     * 显示自定义的view
     *
     * @param activity activity
     * @param view     自定义的view
     * @param duration toast显示时间
     */
    void showToast(Activity activity, View view, int duration);

    /**
     * Hides the toast currently on screen, if any. Callers may invoke it when nothing is showing.
     */
    void dismiss();
}
