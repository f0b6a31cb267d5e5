/*
 * Registers "video_crop" as an activity route to BiuBiuVideoCropActivity in the supplied map
 * during construction.
 */
package com.uc.base.router.apt;

import com.elrinix.biubiu.media.video.biubiu.BiuBiuVideoCropActivity;
import com.uc.base.router.IFabricatorForAF;
import com.uc.base.router.elements.RouteType;
import com.uc.base.router.elements.RouteTarget;

import java.util.HashMap;

public final class Fabricator$$video_crop implements IFabricatorForAF {

    public Fabricator$$video_crop(HashMap rawTargets) {
        loadRouteMetas(rawTargets);
    }

    @Override
    public final void loadRouteMetas(HashMap rawTargets) {
        // Replaces any existing entry under "video_crop".
        rawTargets.put("video_crop", RouteTarget.create(RouteType.ACTIVITY, BiuBiuVideoCropActivity.class));
    }
}
