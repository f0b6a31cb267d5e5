/*
 * Item in a follow list, deserialized from JSON; equality compares only user_id.
 */
package com.elrinix.biubiu.features.profile.follow.service;

import android.text.TextUtils;

import com.elrinix.biubiu.request.core.INoneProguard;

public class ResponseBean implements INoneProguard {
    public String nickname;
    public String followed;
    public String user_id;
    public long ts;
    public String avatar_url;
    public String cursor;
    public int followingCount;
    public int followerCount;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        ResponseBean responseBean = (ResponseBean) obj;
        // Two beans whose user_id is null or empty count as equal to each other; all other fields,
        // such as nickname or ts, are ignored.
        if (TextUtils.isEmpty(user_id)) {
            return TextUtils.isEmpty(responseBean.user_id);
        }
        return user_id.equals(responseBean.user_id);
    }
}
