/*
 * Adds the activity route "common_web", targeting CommonWebActivity, to the map given at
 * construction.
 */
package com.uc.base.router.apt;

import com.elrinix.biubiu.webview.CommonWebActivity;
import com.uc.base.router.IFabricatorForAF;
import com.uc.base.router.elements.RouteType;
import com.uc.base.router.elements.RouteTarget;

import java.util.HashMap;

public final class Fabricator$$common_web implements IFabricatorForAF {

    public Fabricator$$common_web(HashMap rawTargets) {
        loadRouteMetas(rawTargets);
    }

    @Override
    public final void loadRouteMetas(HashMap rawTargets) {
        // An existing value for this key is overwritten by put.
        rawTargets.put("common_web", RouteTarget.create(RouteType.ACTIVITY, CommonWebActivity.class));
    }
}
