/*
 * Gives screen sizes and dp-to-pixel conversion from the application's display metrics and
 * resources, plus a helper that moves a view down below the status bar. The status bar and
 * navigation bar heights are computed on first use and kept in static fields, so later calls
 * return that first result even if the display changes.
 */
package com.elrinix.common.util.device;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.elrinix.common.util.os.AppContext;

/**
 * 显示工具
 *
 */
public final class DisplayUtil {

    private static boolean initialized = false;
    private static int navigationBarHeight = -1;
    private static double screenDensity = 0.0;
    private static boolean statusBarHeightLoaded;
    private static int statusBarHeight;

    /**
     * Get screen width in pixels
     *
     * @return   Returns the screen width in pixels.
     */
    public static int getScreenWidth() {
        return AppContext.getDisplayMetrics().widthPixels;
    }

    /**
     * Get screen height in pixels
     *
     * @return   Returns the screen height in pixels.
     */
    public static int getScreenHeight() {
        return AppContext.getDisplayMetrics().heightPixels;
    }

    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     * @param dp    A value in dp (density independent pixels) unit.
     * @return A integer value to represent Pixels equivalent to dp
     */
    public static int dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28 pixels.
        return (int) (dp * AppContext.getDisplayMetrics().density + 0.5f);
    }

    public static int getStatusBarHeight() {
        // 经验判断，不一定准确
        if (statusBarHeightLoaded) {
            return statusBarHeight;
        }

        // Despite the name, this holds pixels, since both the system dimen and the fallback give
        // pixel sizes; -1 marks that the system status_bar_height resource was not found.
        int statusBarHeightInDip = -1;
        int resourceId =
            AppContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeightInDip = AppContext.getResources().getDimensionPixelSize(resourceId);
        }
        if (statusBarHeightInDip == -1) {
            statusBarHeightInDip = getDefaultStatusBarHeight();
        }

        if (statusBarHeightInDip < 0) {
            statusBarHeightInDip = 0;
        }

        statusBarHeightLoaded = true;
        statusBarHeight = statusBarHeightInDip;

        return statusBarHeightInDip;
    }

    /**
     * Falls back to 25dp converted to pixels, for example 75 at density 3, and to 0 if the
     * resources cannot be read.
     */
    private static int getDefaultStatusBarHeight() {
        try {
            return Math.round(25 * AppContext.getResources().getDisplayMetrics().density);
        } catch (Exception ignored) {
            // no-op
        }
        return 0;
    }

    public static void applyStatusBarTopMargin(View v) {
        if (v != null) {
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                // The status bar height is added to the existing top margin, so calling this twice
                // on one view adds it twice; views whose layout params have no margins are left as
                // they are.
                mlp.topMargin += getStatusBarHeight();
            }
        }
    }

    /**
     * 8.1及以上版本
     */
    public static boolean isOreMr1OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1;
    }

    public static int getNavigationBarHeight(Context activity) {
        if (navigationBarHeight < 0) {
            WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealMetrics(realDisplayMetrics);
            } else {
                display.getMetrics(realDisplayMetrics);
            }
            // The height is the real display height minus the height the app's metrics report,
            // e.g. 2340 - 2210 = 130; a negative difference is stored but still counts as not
            // computed, so it is worked out again next time and 0 is returned.
            navigationBarHeight = realDisplayMetrics.heightPixels - AppContext.getDisplayMetrics().heightPixels;
        }
        return navigationBarHeight >= 0 ? navigationBarHeight : 0;
    }
}
