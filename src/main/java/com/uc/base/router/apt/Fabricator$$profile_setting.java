/*
 * Puts the activity route "profile_setting", targeting ProfileSettingActivity, into the map handed
 * to the constructor.
 */
package com.uc.base.router.apt;

import com.elrinix.biubiu.features.profile.ProfileSettingActivity;
import com.uc.base.router.IFabricatorForAF;
import com.uc.base.router.elements.RouteType;
import com.uc.base.router.elements.RouteTarget;

import java.util.HashMap;

public final class Fabricator$$profile_setting implements IFabricatorForAF {

    public Fabricator$$profile_setting(HashMap rawTargets) {
        loadRouteMetas(rawTargets);
    }

    @Override
    public final void loadRouteMetas(HashMap rawTargets) {
        // The map holds one target per key, so this entry replaces any earlier one.
        rawTargets.put("profile_setting", RouteTarget.create(RouteType.ACTIVITY, ProfileSettingActivity.class));
    }
}
