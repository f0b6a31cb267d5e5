package com.elrinix.biubiu;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the Play Store on the test device: an installed com.android.vending whose install
 * referrer service answers with the referrer the store kept for this install.
 */
public final class PlayStoreStandIn extends IGetInstallReferrerService.Stub {
    private final String referrer;

    private PlayStoreStandIn(String referrer) {
        this.referrer = referrer;
    }

    /** Installs the store with its referrer service on the device of app. */
    public static void install(Application app, String referrer) {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 80837300;
        shadowOf(app.getPackageManager()).installPackage(store);
        ComponentName service = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        Intent intent = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(service);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = service.getPackageName();
        info.serviceInfo.name = service.getClassName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, service, new PlayStoreStandIn(referrer));
    }

    @Override
    public Bundle getInstallReferrer(Bundle request) {
        Bundle answer = new Bundle();
        answer.putString("install_referrer", referrer);
        answer.putLong("referrer_click_timestamp_seconds", 1500000000L);
        answer.putLong("install_begin_timestamp_seconds", 1500000100L);
        return answer;
    }
}
