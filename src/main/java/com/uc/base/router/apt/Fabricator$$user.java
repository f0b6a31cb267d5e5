/*
 * Maps the key "user" to MeActivity as an activity route inside the caller's map.
 */
package com.uc.base.router.apt;

import com.elrinix.biubiu.features.me.MeActivity;
import com.uc.base.router.IFabricatorForAF;
import com.uc.base.router.elements.RouteType;
import com.uc.base.router.elements.RouteTarget;

import java.util.HashMap;

public final class Fabricator$$user implements IFabricatorForAF {

    public Fabricator$$user(HashMap rawTargets) {
        loadRouteMetas(rawTargets);
    }

    @Override
    public final void loadRouteMetas(HashMap rawTargets) {
        // Any earlier value under "user" is replaced.
        rawTargets.put("user", RouteTarget.create(RouteType.ACTIVITY, MeActivity.class));
    }
}
