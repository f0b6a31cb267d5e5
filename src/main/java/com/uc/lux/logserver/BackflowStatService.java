/*
 * IntentService that links the backflow preferences to the upload manager and turns command
 * intents into scheduling calls on it.
 */
package com.uc.lux.logserver;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

public class BackflowStatService extends IntentService {

    public BackflowStatService() {
        super("BackflowStatService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BackflowManager manager = BackflowManager.getInstance();
        // Reading the holder field creates the store singleton on first use.
        BackflowStore store = BackflowStore.BackflowStoreHolder.instance;
        // Registers the manager so writes to the "backflow" preferences reset its failure count.
        com.alibaba.android.newsharedpreferences.SharedPreferencesManager.getSharedPreferences(manager.context, "backflow").registerOnSharedPreferenceChangeListener(manager);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        final Bundle extras = intent.getExtras();
        // A missing "command" reads as 0; only 1 (upload now) and 2 (cancel the pending upload)
        // act, anything else is ignored.
        final int command = extras.getInt("command");
        switch (command) {
            case 1:
                BackflowManager.getInstance().schedule(false);
                break;
            case 2:
                BackflowManager.getInstance().cancel();
                break;
        }
    }
}
