/*
 * Two follow states, each holding a string code: "0" unfollowed, "1" followed.
 */
package com.elrinix.biubiu.features.base.centre.follow;

/**
 * Description: 关注状态
 */

public enum FollowStatus {
    UN_FOLLOWED("0"),

    FOLLOWED("1");

    public String value;

    FollowStatus(String value) {
        this.value = value;
    }
}
