package com.elrinix.biubiu.media.video.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short toast with a string resource.
 */
public final class ToastUtil {

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
