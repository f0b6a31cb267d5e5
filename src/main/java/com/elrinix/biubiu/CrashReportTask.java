/*
 * Sets up the crash SDK. It builds version info from BuildInfo and a fixed version string, and
 * creates the CrashApi with a bundle of feature flags when a context is available. It then adds
 * country, branch and business id headers.
 */
package com.elrinix.biubiu;

import android.content.Context;
import android.os.Bundle;

import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.BuildInfo;
import com.uc.crashsdk.export.CrashApi;
import com.uc.crashsdk.export.VersionInfo;

import java.util.Locale;

/**
 * Client-side crash reporting tasks
 */
final class CrashReportTask implements Runnable {

    @Override
    public void run() {
        VersionInfo versionInfo = new VersionInfo();
        versionInfo.mBuildId = BuildInfo.getBuildDate();
        versionInfo.mSubVersion = BuildInfo.getVersionName();
        versionInfo.mVersion = "1.14.0.39";
        CrashReporter crashReporter = CrashReporter.SingletonHolder.getInstance();
        Context context = AppGlobals.getContext();
        // With no context, no CrashApi is created here and crashReporter.crashApi keeps its
        // earlier value, but the three header entries below are still added.
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("mIsInternational", true);
            bundle.putBoolean("mBackupLogs", false);
            bundle.putBoolean("mZipLog", true);
            bundle.putBoolean("mDumpHprofDataForJavaOOM", false);
            bundle.putBoolean("mEnableStatReport", true);
            crashReporter.crashApi = CrashApi.createInstanceEx(context, "Rockets", false, bundle);
            crashReporter.crashApi.updateVersionInfo(versionInfo);
            // Thread registration and the user_action cached info come after the version info is
            // applied to the newly created instance.
            crashReporter.crashApi.registerThread(17, null);
            crashReporter.crashApi.createCachedInfo("user_action", 50, 17);
        }
        CrashReporter.SingletonHolder.getInstance().addHeaderInfo("country", Locale.getDefault().getCountry());
        CrashReporter.SingletonHolder.getInstance().addHeaderInfo("branch", "release/v1.14.0");
        CrashReporter.SingletonHolder.getInstance().addHeaderInfo("bid", BuildInfo.getBusinessId());
    }
}
