/*
 * Adds the activity route "video_record" for BiuBiuVideoRecordActivity to the map supplied at
 * construction.
 */
package com.uc.base.router.apt;

import com.elrinix.biubiu.media.video.biubiu.BiuBiuVideoRecordActivity;
import com.uc.base.router.IFabricatorForAF;
import com.uc.base.router.elements.RouteType;
import com.uc.base.router.elements.RouteTarget;

import java.util.HashMap;

public final class Fabricator$$video_record implements IFabricatorForAF {

    public Fabricator$$video_record(HashMap rawTargets) {
        loadRouteMetas(rawTargets);
    }

    @Override
    public final void loadRouteMetas(HashMap rawTargets) {
        // A key already in the map is overwritten, not duplicated.
        rawTargets.put("video_record", RouteTarget.create(RouteType.ACTIVITY, BiuBiuVideoRecordActivity.class));
    }
}
