/*
 * Update check result parsed from the server's JSON reply.
 */
package com.uc.woodpecker.update;

public final class UpdateInfo {
    /** 新版本地址 */
    public String pkgUrl;
    /**是否强制更新*/
    public boolean force;
    /** 新版本code */
    public int versionCode;
    /** h5更新页面地址 */
    String h5Url;
}
