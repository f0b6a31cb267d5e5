/*
 * Stand-in for the UC Apollo video player SDK (com.uc.apollo, not served): its start-up. Nothing
 * native is loaded; the context is kept.
 */
package com.uc.apollo;

import android.content.Context;

public class Initializer {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }
}
