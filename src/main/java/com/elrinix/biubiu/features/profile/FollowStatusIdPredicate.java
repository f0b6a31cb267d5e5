/*
 * Predicate that matches a FollowStatusEntity whose id equals the stored id, ignoring case; the
 * stored id must be non-null, while an entity with a null id simply does not match.
 */
package com.elrinix.biubiu.features.profile;

import com.elrinix.biubiu.features.base.centre.follow.FollowStatusEntity;
import com.elrinix.common.util.collection.Predicate;

final class FollowStatusIdPredicate implements Predicate {

    final String id;

    final FollowListAdapter adapter;

    FollowStatusIdPredicate(FollowListAdapter adapter, String id) {
        this.adapter = adapter;
        this.id = id;
    }

    @Override
    public final boolean evaluate(Object param) {
        FollowStatusEntity entity = (FollowStatusEntity) param;
        return id.equalsIgnoreCase(entity.getId());
    }
}
