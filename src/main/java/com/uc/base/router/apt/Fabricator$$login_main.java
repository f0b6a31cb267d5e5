/*
 * Registers the route "login_main" as an activity target for LoginActivity in the map supplied to
 * the constructor.
 */
package com.uc.base.router.apt;

import com.elrinix.biubiu.base.login.LoginActivity;
import com.uc.base.router.IFabricatorForAF;
import com.uc.base.router.elements.RouteType;
import com.uc.base.router.elements.RouteTarget;

import java.util.HashMap;

public final class Fabricator$$login_main implements IFabricatorForAF {

    public Fabricator$$login_main(HashMap rawTargets) {
        loadRouteMetas(rawTargets);
    }

    @Override
    public final void loadRouteMetas(HashMap rawTargets) {
        // Any prior entry under "login_main" is replaced.
        rawTargets.put("login_main", RouteTarget.create(RouteType.ACTIVITY, LoginActivity.class));
    }
}
