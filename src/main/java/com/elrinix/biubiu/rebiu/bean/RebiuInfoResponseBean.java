/*
 * Response body for the Rebiu info request: the base response fields plus a data object holding
 * the Rebiu count as an int.
 */
package com.elrinix.biubiu.rebiu.bean;

import com.elrinix.biubiu.request.core.BaseResponseBean;
import com.elrinix.biubiu.request.core.INoneProguard;

/**
 * @Desc: Rebiu信息响应体
 */
public class RebiuInfoResponseBean extends BaseResponseBean implements INoneProguard {
    public Data data;
    public static class Data implements INoneProguard {
        public int rebiu_count;
    }
}
