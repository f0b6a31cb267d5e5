/*
 * Holds the like status read from the likeOp reply: InteractReportLikeRequest fills it through
 * JsonUtils.fromJson, and callers read it back with getLikeStatus.
 */
package com.elrinix.biubiu.features.base.centre.interact.request.bean;

import com.elrinix.biubiu.request.core.INoneProguard;

public class InteractLikeDataBean implements INoneProguard {

    /***********************************************************
     * Field
     ***********************************************************/

    private int likeStatus;

    /***********************************************************
     * Method
     ***********************************************************/

    public int getLikeStatus() {
        return likeStatus;
    }

    public void setLikeStatus(int likeStatus) {
        this.likeStatus = likeStatus;
    }
}
