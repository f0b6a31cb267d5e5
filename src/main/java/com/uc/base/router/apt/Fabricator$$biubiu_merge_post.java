/*
 * Maps the key "biubiu_merge_post" to an activity target for BiuBiuVideoMergePostActivity inside
 * the map handed to the constructor.
 */
package com.uc.base.router.apt;

import com.elrinix.biubiu.features.post.BiuBiuVideoMergePostActivity;
import com.uc.base.router.IFabricatorForAF;
import com.uc.base.router.elements.RouteType;
import com.uc.base.router.elements.RouteTarget;

import java.util.HashMap;

public final class Fabricator$$biubiu_merge_post implements IFabricatorForAF {

    /**
     * The map is filled during construction, so it must be non-null here; otherwise put throws
     * NullPointerException.
     */
    public Fabricator$$biubiu_merge_post(HashMap rawTargets) {
        loadRouteMetas(rawTargets);
    }

    @Override
    public final void loadRouteMetas(HashMap rawTargets) {
        rawTargets.put("biubiu_merge_post", RouteTarget.create(RouteType.ACTIVITY, BiuBiuVideoMergePostActivity.class));
    }
}
