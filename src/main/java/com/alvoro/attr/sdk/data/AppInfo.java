/*
 * Holds app identity for requests. The constructor sets a random uploadId, fixed at construction,
 * and reads the package name and version name through the util AppInfo helper; appSubVersion is
 * not set here.
 */
package com.alvoro.attr.sdk.data;

import com.alvoro.attr.sdk.util.StringUtils;

public final class AppInfo {
    public final String uploadId;
    public String packageName;
    public String appVersion;
    public String appSubVersion;

    public AppInfo() {
        uploadId = StringUtils.randomString();
        packageName = com.alvoro.attr.sdk.util.AppInfo.getPackageName();
        appVersion = com.alvoro.attr.sdk.util.AppInfo.getVersionName();
    }
}
