/*
 * Sends follow and unfollow actions to the server through InteractFollowRequest and reports the
 * outcome to an ActionCallback; reads are not supported.
 */
package com.elrinix.biubiu.features.base.centre.follow;

import com.elrinix.biubiu.features.base.centre.base.IRemoteCentre;
import com.elrinix.biubiu.features.base.centre.base.request.IBizResponseCallback;
import com.elrinix.biubiu.features.base.centre.follow.request.InteractFollowRequest;
import com.elrinix.common.util.other.AssertUtil;

/**
 * Description: 业务远程Centre, 实现关注和取消关注二合一操作逻辑
 */
final class FollowStatusRemoteCentre implements IRemoteCentre<FollowStatusEntity> {

    @Override
    public void readData(ReadCallback<FollowStatusEntity> callback, String... ids) {
        //仅需action操作, 无读操作
    }

    @Override
    public void doAction(int action, final FollowStatusEntity entity, final ActionCallback<FollowStatusEntity> callback) {
        // Action 1 maps to FOLLOW and 2 to UNFOLLOW. Any other value leaves type null, is reported
        // through AssertUtil and returns without calling callback.
        InteractFollowRequest.FollowType type = null;
        if (action == 1) {
            type = InteractFollowRequest.FollowType.FOLLOW;
        } else if (action == 2) {
            type = InteractFollowRequest.FollowType.UNFOLLOW;
        }
        AssertUtil.checkNotNull(type, null);
        if (type == null) {
            return;
        }
        // callback is dereferenced on both outcomes, so it must not be null. On success it
        // receives the entity that was passed in, not the parsed response data.
        InteractFollowRequest request = new InteractFollowRequest(type, entity.getId(), new IBizResponseCallback() {

            @Override
            public void onSuccess(Object v) {
                callback.onSuccess(entity);
            }

            @Override
            public void onFail(int errorCode, String message) {
                callback.onFailed(errorCode, message);
            }
        });
        request.execute();
    }
}
