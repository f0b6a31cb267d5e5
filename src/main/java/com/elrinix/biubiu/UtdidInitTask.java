/*
 * A Runnable that calls UtdidHelper.getUtdid with its stored context and discards the returned
 * value.
 */
package com.elrinix.biubiu;

import android.content.Context;

import com.elrinix.biubiu.base.utdid.UtdidHelper;

/**
 * UtdidInitTask
 * Initializes the UTDID.
 */
final class UtdidInitTask implements Runnable {

    private final Context context;

    UtdidInitTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        UtdidHelper.getUtdid(context);
    }
}
