/*
 * Maps the key "rebiu" to RebiuListActivity as an activity route in the supplied map.
 */
package com.uc.base.router.apt;

import com.elrinix.biubiu.rebiu.RebiuListActivity;
import com.uc.base.router.IFabricatorForAF;
import com.uc.base.router.elements.RouteType;
import com.uc.base.router.elements.RouteTarget;

import java.util.HashMap;

public final class Fabricator$$rebiu implements IFabricatorForAF {

    public Fabricator$$rebiu(HashMap rawTargets) {
        loadRouteMetas(rawTargets);
    }

    @Override
    public final void loadRouteMetas(HashMap rawTargets) {
        // HashMap.put overwrites any earlier entry for "rebiu".
        rawTargets.put("rebiu", RouteTarget.create(RouteType.ACTIVITY, RebiuListActivity.class));
    }
}
