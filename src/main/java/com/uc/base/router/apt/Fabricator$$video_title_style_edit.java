/*
 * Registers "video_title_style_edit" as an activity route to BiuBiuVideoTitleStyleActivity in the
 * caller's target map.
 */
package com.uc.base.router.apt;

import com.elrinix.biubiu.features.video.BiuBiuVideoTitleStyleActivity;
import com.uc.base.router.IFabricatorForAF;
import com.uc.base.router.elements.RouteType;
import com.uc.base.router.elements.RouteTarget;

import java.util.HashMap;

public final class Fabricator$$video_title_style_edit implements IFabricatorForAF {

    /**
     * Constructing the object loads the route, so the map must be non-null beforehand.
     */
    public Fabricator$$video_title_style_edit(HashMap rawTargets) {
        loadRouteMetas(rawTargets);
    }

    @Override
    public final void loadRouteMetas(HashMap rawTargets) {
        rawTargets.put("video_title_style_edit", RouteTarget.create(RouteType.ACTIVITY, BiuBiuVideoTitleStyleActivity.class));
    }
}
