/*
 * Stand-in for the Taobao agoo push SDK (com.taobao.agoo, not served): the activity that a
 * third-party channel's notification opens. When its intent carries an agoo message (the extras
 * "id" / "body"), it is handed to onMessage.
 */
package com.taobao.agoo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BaseNotifyClickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handle(intent);
    }

    public void onMessage(Intent intent) {
    }

    private void handle(Intent intent) {
        if (intent != null && (intent.hasExtra("id") || intent.hasExtra("body"))) {
            onMessage(intent);
        }
    }
}
