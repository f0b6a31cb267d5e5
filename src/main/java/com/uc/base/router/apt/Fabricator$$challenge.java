/*
 * Registers "challenge" as an activity route to ChallengeDetailActivity in the map passed in; the
 * constructor does the loading.
 */
package com.uc.base.router.apt;

import com.elrinix.biubiu.features.challenge_detal.ChallengeDetailActivity;
import com.uc.base.router.IFabricatorForAF;
import com.uc.base.router.elements.RouteType;
import com.uc.base.router.elements.RouteTarget;

import java.util.HashMap;

public final class Fabricator$$challenge implements IFabricatorForAF {

    public Fabricator$$challenge(HashMap rawTargets) {
        loadRouteMetas(rawTargets);
    }

    @Override
    public final void loadRouteMetas(HashMap rawTargets) {
        // Replaces any earlier entry under "challenge", since HashMap keeps one value per key.
        rawTargets.put("challenge", RouteTarget.create(RouteType.ACTIVITY, ChallengeDetailActivity.class));
    }
}
