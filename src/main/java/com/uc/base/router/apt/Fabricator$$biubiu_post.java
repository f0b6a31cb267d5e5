/*
 * Adds a single route, "biubiu_post", to the shared target map, pointing it at
 * BiuBiuVideoPostActivity as an activity.
 */
package com.uc.base.router.apt;

import com.elrinix.biubiu.features.post.BiuBiuVideoPostActivity;
import com.uc.base.router.IFabricatorForAF;
import com.uc.base.router.elements.RouteType;
import com.uc.base.router.elements.RouteTarget;

import java.util.HashMap;

public final class Fabricator$$biubiu_post implements IFabricatorForAF {

    public Fabricator$$biubiu_post(HashMap rawTargets) {
        loadRouteMetas(rawTargets);
    }

    @Override
    public final void loadRouteMetas(HashMap rawTargets) {
        // A key already present in the map is overwritten rather than duplicated.
        rawTargets.put("biubiu_post", RouteTarget.create(RouteType.ACTIVITY, BiuBiuVideoPostActivity.class));
    }
}
