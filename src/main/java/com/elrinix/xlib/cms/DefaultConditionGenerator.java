/*
 * Builds the default condition map from the app's label, version name and the given product id,
 * plus fixed platform values; every ConfigBuilder includes one.
 */
package com.elrinix.xlib.cms;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

final class DefaultConditionGenerator implements CmsConditionGenerator {
    private Context context;
    private String productId;

    public DefaultConditionGenerator(Context context, String productId) {
        this.context = context;
        this.productId = productId;
    }

    private String getAppLabel(Context context) {
        String appName = null;
        try {
            PackageManager pkgMan = context.getPackageManager();
            PackageInfo info = pkgMan.getPackageInfo(context.getPackageName(), 0);
            // Reads the label from the app's own resources. If that fails, for example when
            // labelRes is 0 because the label is plain text, it falls back to
            // ApplicationInfo.name.
            int res = info.applicationInfo.labelRes;
            appName = context.getResources().getString(res);
        } catch (Exception e) {
            e.printStackTrace();
            appName = this.context.getApplicationInfo().name;
        }

        return appName;
    }

    @Override
    public final Map<String, String> generate() {
        Map<String, String> map = new HashMap<>();
        map.put("app", getAppLabel(context));
        map.put("bl", "Android");
        map.put("fr", "android");

        map.put("pr", productId);

        try {
            // If the package lookup fails, "ver" is left out of the map rather than failing the
            // whole generation.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            map.put("ver", info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return map;
    }
}
