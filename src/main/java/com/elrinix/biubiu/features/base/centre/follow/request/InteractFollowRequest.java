/*
 * Sends a follow or unfollow POST for one author and returns the raw response text to the
 * callback. The constructor checks and stores the author id and direction. getUrl picks the
 * endpoint from the direction, and getParams sends the id as the only parameter, while getBody
 * supplies null. parseResponse hands the response string through unchanged.
 */
package com.elrinix.biubiu.features.base.centre.follow.request;

import com.elrinix.biubiu.base.http.ApiUrls;
import com.elrinix.biubiu.features.base.centre.base.request.BizJsonPostRequest;
import com.elrinix.biubiu.features.base.centre.base.request.IBizResponseCallback;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.other.AssertUtil;

import java.util.HashMap;

public final class InteractFollowRequest extends BizJsonPostRequest {
    private String authorUserId;
    private FollowType followType;

    public enum FollowType {
        FOLLOW,
        UNFOLLOW
    }

    @Override
    protected final Object parseResponse(String response) {
        return response;
    }

    /**
     * The fields are set only when both checks pass. An empty id is reported before a null type is
     * looked at, so at most one failure message is raised.
     */
    public InteractFollowRequest(FollowType followType, String authorUserId, IBizResponseCallback<String> callback) {
        super(callback);
        if (StringUtil.isEmpty(authorUserId)) {
            AssertUtil.check(false, "authorUserId is empty");
        } else if (followType == null) {
            AssertUtil.check(false, "followType is null");
        } else {
            this.authorUserId = authorUserId;
            this.followType = followType;
        }
    }

    @Override
    protected final String getBody() {
        return null;
    }

    @Override
    protected final String getUrl() {
        // There are only two enum constants, so the empty-string default is reached only if a
        // constant is added without a matching case here.
        switch (this.followType) {
            case FOLLOW:
                return ApiUrls.interactHost + "/api/v1/rockets/follow";
            case UNFOLLOW:
                return ApiUrls.interactHost + "/api/v1/rockets/unfollow";
            default:
                return "";
        }
    }

    @Override
    protected final HashMap<String, String> getParams() {
        HashMap<String, String> hashMap = new HashMap<>(1);
        // The author's user id goes under the key "itemId", in a map sized for this single entry.
        hashMap.put("itemId", this.authorUserId);
        return hashMap;
    }
}
