/*
 * Maps the key "video_cut" to BiuBiuVideoEditActivity, so the key and the activity name differ.
 */
package com.uc.base.router.apt;

import com.elrinix.biubiu.media.video.biubiu.BiuBiuVideoEditActivity;
import com.uc.base.router.IFabricatorForAF;
import com.uc.base.router.elements.RouteType;
import com.uc.base.router.elements.RouteTarget;

import java.util.HashMap;

public final class Fabricator$$video_cut implements IFabricatorForAF {

    /**
     * The map is filled here, so a null argument throws NullPointerException.
     */
    public Fabricator$$video_cut(HashMap rawTargets) {
        loadRouteMetas(rawTargets);
    }

    @Override
    public final void loadRouteMetas(HashMap rawTargets) {
        rawTargets.put("video_cut", RouteTarget.create(RouteType.ACTIVITY, BiuBiuVideoEditActivity.class));
    }
}
