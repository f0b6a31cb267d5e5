/*
 * Registers "profile_follow" as an activity route to ProfileFollowActivity inside the caller's
 * target map.
 */
package com.uc.base.router.apt;

import com.elrinix.biubiu.features.profile.ProfileFollowActivity;
import com.uc.base.router.IFabricatorForAF;
import com.uc.base.router.elements.RouteType;
import com.uc.base.router.elements.RouteTarget;

import java.util.HashMap;

public final class Fabricator$$profile_follow implements IFabricatorForAF {

    /**
     * Loading happens in the constructor, so the map must exist before this object is built.
     */
    public Fabricator$$profile_follow(HashMap rawTargets) {
        loadRouteMetas(rawTargets);
    }

    @Override
    public final void loadRouteMetas(HashMap rawTargets) {
        rawTargets.put("profile_follow", RouteTarget.create(RouteType.ACTIVITY, ProfileFollowActivity.class));
    }
}
