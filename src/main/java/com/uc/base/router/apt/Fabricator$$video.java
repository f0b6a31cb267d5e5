/*
 * Adds the activity route "video", targeting VideoPageActivity, to the target map passed to the
 * constructor.
 */
package com.uc.base.router.apt;

import com.elrinix.biubiu.features.videopage.VideoPageActivity;
import com.uc.base.router.IFabricatorForAF;
import com.uc.base.router.elements.RouteType;
import com.uc.base.router.elements.RouteTarget;

import java.util.HashMap;

public final class Fabricator$$video implements IFabricatorForAF {

    public Fabricator$$video(HashMap rawTargets) {
        loadRouteMetas(rawTargets);
    }

    @Override
    public final void loadRouteMetas(HashMap rawTargets) {
        // HashMap.put keeps only the last target for this key.
        rawTargets.put("video", RouteTarget.create(RouteType.ACTIVITY, VideoPageActivity.class));
    }
}
