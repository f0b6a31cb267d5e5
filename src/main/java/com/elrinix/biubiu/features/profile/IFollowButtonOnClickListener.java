/*
 * Callback for a follow button click, receiving the list of follow status entities involved.
 */
package com.elrinix.biubiu.features.profile;

import com.elrinix.biubiu.features.base.centre.follow.FollowStatusEntity;

import java.util.List;

/**
 * @Desc: 关注按钮监听器
 */
public interface IFollowButtonOnClickListener {
    void onClickFollowButton(List<FollowStatusEntity> followStatuses);
}
