/*
 * Plain data holder for one Rebiu entry: its count, title and item id, with public fields and no
 * logic.
 */
package com.elrinix.biubiu.rebiu.bean;

import com.elrinix.biubiu.request.core.INoneProguard;

/**
 * @Desc: Rebiu信息
 */
public class RebiuInfoBean implements INoneProguard {
    public long rebiuCount;
    public String title;
    public String itemid;
}
