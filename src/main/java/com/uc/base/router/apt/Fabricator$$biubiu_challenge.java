/*
 * Registers the route key "biubiu_challenge" in a caller-supplied map as an activity target for
 * BiuBiuChallengeSearchActivity; constructing the object is enough to register it.
 */
package com.uc.base.router.apt;

import com.elrinix.biubiu.features.challenge.BiuBiuChallengeSearchActivity;
import com.uc.base.router.IFabricatorForAF;
import com.uc.base.router.elements.RouteType;
import com.uc.base.router.elements.RouteTarget;

import java.util.HashMap;

public final class Fabricator$$biubiu_challenge implements IFabricatorForAF {

    public Fabricator$$biubiu_challenge(HashMap rawTargets) {
        loadRouteMetas(rawTargets);
    }

    @Override
    public final void loadRouteMetas(HashMap rawTargets) {
        // HashMap.put replaces any target already stored under this key, so whichever loader runs
        // last wins.
        rawTargets.put("biubiu_challenge", RouteTarget.create(RouteType.ACTIVITY, BiuBiuChallengeSearchActivity.class));
    }
}
