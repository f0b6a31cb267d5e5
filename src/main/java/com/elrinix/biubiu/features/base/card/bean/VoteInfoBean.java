/*
 * Holds a vote id and its total count; totalCount starts at 0, and InteractBean.getVoteTotalCount
 * returns it when the bean is present.
 */
package com.elrinix.biubiu.features.base.card.bean;

import com.elrinix.biubiu.request.core.INoneProguard;

/**
 * Desc: 投票，默认投票 ID 为 "like_by_emoji"
 */
public class VoteInfoBean implements INoneProguard {
    private String voteId = "like_by_emoji";
    private long totalCount;

    public void setVoteId(String voteId) {
        this.voteId = voteId;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public String getVoteId() {
        return voteId;
    }

    public long getTotalCount() {
        return totalCount;
    }
}
