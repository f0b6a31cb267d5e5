/*
 * Puts the route "challenge_search" into the given target map, mapped as an activity to
 * ChallengeSearchActivity.
 */
package com.uc.base.router.apt;

import com.elrinix.biubiu.features.challenge.ChallengeSearchActivity;
import com.uc.base.router.IFabricatorForAF;
import com.uc.base.router.elements.RouteType;
import com.uc.base.router.elements.RouteTarget;

import java.util.HashMap;

public final class Fabricator$$challenge_search implements IFabricatorForAF {

    /**
     * Registration runs inside the constructor, so a null map fails here with
     * NullPointerException.
     */
    public Fabricator$$challenge_search(HashMap rawTargets) {
        loadRouteMetas(rawTargets);
    }

    @Override
    public final void loadRouteMetas(HashMap rawTargets) {
        rawTargets.put("challenge_search", RouteTarget.create(RouteType.ACTIVITY, ChallengeSearchActivity.class));
    }
}
