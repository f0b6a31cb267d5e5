/*
 * Invisible entry point for app links. It reports a stat event, hands the incoming URI to the app
 * router and finishes at once, both on first launch and when a new intent reaches an existing
 * instance. Page-visit stats are switched off, and it listens to no module events.
 */
package com.elrinix.biubiu.features.homepage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elrinix.biubiu.base.route.RocketsRouter;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.framework.arch.BaseLifecycleActivity;
import com.elrinix.biubiu.framework.arch.event.IModuleEvent;

import java.util.Map;

public class ApplinkActivity extends BaseLifecycleActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                StatReporter.reportAsync(getEvct(), "app_link_router", null);
                RocketsRouter.tryOpenUrl(uri.toString(), null, "");
            }
        }
        // Runs even without an intent or URI, so the activity never stays on screen.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected String getCurrentSpm() {
        return "biu.applink.0.0";
    }

    @Override
    protected Map<String, String> getPvStatParam() {
        return null;
    }

    @Override
    protected String getEvct() {
        return "app_link";
    }

    @Override
    protected boolean needStatPageVisit() {
        return false;
    }

    @Override
    public Class<? extends IModuleEvent>[] getModuleEventClazz() {
        return new Class[0];
    }
}
