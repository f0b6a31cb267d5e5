/*
 * Adds vote data to the base interaction counts.
 */
package com.elrinix.biubiu.features.base.card.bean;

import android.arch.persistence.room.Embedded;

import com.elrinix.biubiu.request.core.INoneProguard;

/**
 * Desc: 首页卡片互动数据
 */
public class InteractBean extends BaseInteractBean implements INoneProguard {
    /**
     * Room stores the vote fields as columns of the enclosing entity rather than as a separate
     * table.
     */
    @Embedded
    private VoteCountBean voteCount;

    public VoteCountBean getVoteCount() {
        return voteCount;
    }

    public void setVoteCount(VoteCountBean voteCount) {
        this.voteCount = voteCount;
    }

    /**
     * Returns 0 unless both voteCount and its voteInfo are present.
     */
    public long getVoteTotalCount() {
        if (voteCount != null) {
            VoteInfoBean voteInfoBean = voteCount.getVoteInfo();
            if (voteInfoBean != null) {
                return voteInfoBean.getTotalCount();
            }
        }
        return 0;
    }

    /**
     * Null-safe form: a null bean gives 0.
     */
    public static long getVoteTotalCount(InteractBean interactBean) {
        return interactBean == null ? 0 : interactBean.getVoteTotalCount();
    }
}
