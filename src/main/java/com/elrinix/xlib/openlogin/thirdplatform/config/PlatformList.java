/*
 * Supplies the built-in platform entries in a fixed order: index 0 is Facebook with type 0, and
 * index 1 is Google with type 1. Both have enabled false and showInLogin true. PlatformManager
 * looks entries up by type, so the type values must stay unique.
 */
package com.elrinix.xlib.openlogin.thirdplatform.config;

import java.util.ArrayList;

public final class PlatformList {
    public ArrayList<PlatformInfo> platforms = new ArrayList<>();

    public PlatformList() {
        this.platforms.addAll(new ArrayList<PlatformInfo>() {
            {
                PlatformInfo platformInfo = new PlatformInfo();
                platformInfo.enabled = false;
                platformInfo.type = 0;
                platformInfo.name = "Facebook";
                platformInfo.showInLogin = true;
                add(0, platformInfo);
                PlatformInfo platformInfo2 = new PlatformInfo();
                platformInfo2.enabled = false;
                platformInfo2.type = 1;
                platformInfo2.name = "Google";
                platformInfo2.showInLogin = true;
                add(1, platformInfo2);
            }
        });
    }
}
