/*
 * Predicate that matches a ResponseBean whose user_id equals the stored id, ignoring case; the
 * stored id must be non-null, while a bean with a null user_id does not match.
 */
package com.elrinix.biubiu.features.profile;

import com.elrinix.biubiu.features.profile.follow.service.ResponseBean;
import com.elrinix.common.util.collection.Predicate;

final class ResponseBeanUserIdPredicate implements Predicate {

    final String userId;

    final FollowListAdapter adapter;

    ResponseBeanUserIdPredicate(FollowListAdapter adapter, String userId) {
        this.adapter = adapter;
        this.userId = userId;
    }

    @Override
    public final boolean evaluate(Object param) {
        ResponseBean bean = (ResponseBean) param;
        return userId.equalsIgnoreCase(bean.user_id);
    }
}
