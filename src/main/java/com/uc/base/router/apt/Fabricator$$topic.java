/*
 * Registers "topic" as an activity route to TopicDetailActivity in the map given at construction.
 */
package com.uc.base.router.apt;

import com.elrinix.biubiu.features.topic.TopicDetailActivity;
import com.uc.base.router.IFabricatorForAF;
import com.uc.base.router.elements.RouteType;
import com.uc.base.router.elements.RouteTarget;

import java.util.HashMap;

public final class Fabricator$$topic implements IFabricatorForAF {

    public Fabricator$$topic(HashMap rawTargets) {
        loadRouteMetas(rawTargets);
    }

    @Override
    public final void loadRouteMetas(HashMap rawTargets) {
        // A later put under the same key would replace this target.
        rawTargets.put("topic", RouteTarget.create(RouteType.ACTIVITY, TopicDetailActivity.class));
    }
}
