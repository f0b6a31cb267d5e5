package com.uc.lux.logserver;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.android.newsharedpreferences.SharedPreferencesManager;

/**
 * The "backflow_url" preferences, which map the url hash stored with a log to its upload url.
 */
final class BackflowSpModel {
    private static volatile BackflowSpModel model;

    /**
     * url hash to url
     */
    final SharedPreferences preferences;

    private BackflowSpModel(Context context) {
        preferences = SharedPreferencesManager.getSharedPreferences(context, "backflow_url");
    }

    static BackflowSpModel getModel(Context context) {
        if (model == null) {
            synchronized (BackflowSpModel.class) {
                if (model == null) {
                    model = new BackflowSpModel(context);
                }
            }
        }
        return model;
    }
}
