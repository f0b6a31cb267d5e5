/*
 * Holds one process-wide Context that other code assigns to the public field, and hands out that
 * Context, its Resources and its DisplayMetrics. Each getter first calls AssertUtil.checkNotNull,
 * so a missing context stops the process only while AssertUtil.enabled is true.
 */
package com.elrinix.common.util.os;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.elrinix.common.util.other.AssertUtil;

/**
 * use AppContext to get context.
 */
public final class AppContext
{

    /**
     * Null until it is assigned; none of the getters set it.
     */
    public static Context appContext;

    /**
     * get main Resources
     */
    public static Resources getResources()
    {
        AssertUtil.checkNotNull(appContext, "initialize context first");
        return appContext.getResources();
    }


    /**
     * get app context
     */
    public static Context getContext()
    {
        AssertUtil.checkNotNull(appContext, "initialize context first");
        return appContext;
    }

    /**
     * @return displayMetrics of the application resources
     */
    public static DisplayMetrics getDisplayMetrics()
    {
        AssertUtil.checkNotNull(appContext, "initialize context first");
        return appContext.getResources().getDisplayMetrics();
    }
}
