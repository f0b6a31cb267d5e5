/*
 * Maps "homepage" to HomePageActivity as an activity route in the caller's map during
 * construction.
 */
package com.uc.base.router.apt;

import com.elrinix.biubiu.features.homepage.HomePageActivity;
import com.uc.base.router.IFabricatorForAF;
import com.uc.base.router.elements.RouteType;
import com.uc.base.router.elements.RouteTarget;

import java.util.HashMap;

public final class Fabricator$$homepage implements IFabricatorForAF {

    public Fabricator$$homepage(HashMap rawTargets) {
        loadRouteMetas(rawTargets);
    }

    @Override
    public final void loadRouteMetas(HashMap rawTargets) {
        // HashMap.put keeps only this latest target for the key.
        rawTargets.put("homepage", RouteTarget.create(RouteType.ACTIVITY, HomePageActivity.class));
    }
}
