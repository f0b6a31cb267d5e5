/*
 * Supplies MultiDexManager with the settings and hooks it asks for while installing secondary dex
 * files: an install ID, a welcome view, two storage thresholds, a way to free storage and a
 * low-storage dialog. The manager calls these methods itself. The only state kept here is the
 * application context, which is used to clear files.
 */
package com.elrinix.biubiu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.multidex.MultiDexManager;
import com.elrinix.biubiu.base.BuildInfo;

import java.io.File;

/**
 * Holder type for the multidex install callback.
 */
public final class MultiDexSetup {

    static final class DexInstallCallback implements MultiDexManager.MultiDexCallback {
        final Context appContext;

        DexInstallCallback(Context context) {
            this.appContext = context;
        }

        @Override
        public String getID(Context context) {
            // The ID joins a fixed prefix with the build date and the version name, so it changes
            // whenever either of those changes.
            return "1.14.0.39_" + BuildInfo.getBuildDate() + "_" + BuildInfo.getVersionName();
        }

        @Override
        public boolean shouldInstallDex() {
            // Install is requested on every call; there is no condition that skips it.
            return true;
        }

        @Override
        public void onFirstOrReplaceInstall() {
        }

        @Override
        public View getWelcomeView(Context context) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // FIT_XY stretches the start-up drawable over the whole view and ignores its aspect
            // ratio.
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.start_up_page));
            return imageView;
        }

        @Override
        public int getMinRomSizeWhenShowNoSpaceTips() {
            // Both thresholds are returned as bare numbers; MultiDexManager decides their unit.
            return 30;
        }

        @Override
        public int getMinRomSizeWhenRelease() {
            return 60;
        }

        @Override
        public void releaseROM(boolean releaseAll) {
            // With releaseAll the whole app data directory is removed; otherwise only the four
            // named subdirectories under it are deleted and everything else is kept.
            if (releaseAll) {
                MultiDexManager.deleteRecursively(new File(this.appContext.getApplicationInfo().dataDir));
            } else {
                MultiDexManager.deleteRecursively(new File(this.appContext.getApplicationInfo().dataDir, "app_webview"));
                MultiDexManager.deleteRecursively(new File(this.appContext.getApplicationInfo().dataDir, "files"));
                MultiDexManager.deleteRecursively(new File(this.appContext.getApplicationInfo().dataDir, "code_cachecd"));
                MultiDexManager.deleteRecursively(new File(this.appContext.getApplicationInfo().dataDir, "cache"));
            }

        }

        @Override
        public Dialog showNoROMSpaceDialog(Context context) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            String message = context.getResources().getString(R.string.multidex_no_space_warning);
            AlertDialog alertDialog = builder.setTitle(context.getResources().getString(R.string.multidex_no_space_warning_title)).setMessage(message).setNegativeButton(context.getResources().getString(R.string.multidex_no_space_warning_confirm), new DialogInterface.OnClickListener()
                {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create();
            // The dialog is already showing when it is returned; its single negative button only
            // dismisses it.
            alertDialog.show();
            return alertDialog;
        }
    }
}
