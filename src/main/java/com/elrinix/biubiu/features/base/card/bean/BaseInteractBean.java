/*
 * Holds play, like, comment, share, unlike and rebiu counts plus a like status for one item. The
 * five main counts pass through correctCount on both set and get, so they never read below zero.
 * isLike and isUnlike compare likeStatus against the LIKE_STATUS_ constants.
 */
package com.elrinix.biubiu.features.base.card.bean;

import com.elrinix.biubiu.request.core.INoneProguard;

public class BaseInteractBean implements INoneProguard {
    public static final int LIKE_STATUS_UNKONW = -1; // 初始，未知
    public static final int LIKE_STATUS_NOTHING = 0;
    public static final int LIKE_STATUS_LIKE = 1;
    public static final int LIKE_STATUS_UNLIKE = 2;

    private long playCount;
    private long likeCount;
    private long commentCount;
    private long shareCount;
    private long unlikeCount;
    /**
     * A fresh instance has 0 here, which is LIKE_STATUS_NOTHING, not LIKE_STATUS_UNKONW.
     */
    private int likeStatus;
    //回拨数
    private long rebiuCount;

    /**
     * Clamps negatives to zero: -5 becomes 0, 7 stays 7. Getters clamp again, so a value stored
     * without going through a setter still reads as non-negative.
     */
    protected long correctCount(long count) {
        if (count < 0) {
            count = 0;
        }
        return count;
    }

    public long getLikeCount() {
        return correctCount(likeCount);
    }

    public long getPlayCount() {
        return correctCount(playCount);
    }

    public long getCommentCount() {
        return correctCount(commentCount);
    }

    public long getShareCount() {
        return correctCount(shareCount);
    }

    public long getUnlikeCount() {
        return correctCount(unlikeCount);
    }

    public int getLikeStatus() {
        return likeStatus;
    }

    public void setPlayCount(long playCount) {
        this.playCount = correctCount(playCount);
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = correctCount(likeCount);
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = correctCount(commentCount);
    }

    public void setShareCount(long shareCount) {
        this.shareCount = correctCount(shareCount);
    }

    public void setUnlikeCount(long unlikeCount) {
        this.unlikeCount = correctCount(unlikeCount);
    }

    public void setLikeStatus(int likeStatus) {
        this.likeStatus = likeStatus;
    }

    public boolean isLike() {
        return likeStatus == LIKE_STATUS_LIKE;
    }

    public boolean isUnlike() {
        return likeStatus == LIKE_STATUS_UNLIKE;
    }

    /**
     * rebiuCount is returned as stored, with no clamping.
     */
    public long getRebiuCount() {
        return rebiuCount;
    }

    public void setRebiuCount(long rebiuCount) {
        this.rebiuCount = rebiuCount;
    }
}
