/*
 * Adds the activity route "msgbox" for MessageMainActivity to the map passed in at construction.
 */
package com.uc.base.router.apt;

import com.elrinix.biubiu.message.MessageMainActivity;
import com.uc.base.router.IFabricatorForAF;
import com.uc.base.router.elements.RouteType;
import com.uc.base.router.elements.RouteTarget;

import java.util.HashMap;

public final class Fabricator$$msgbox implements IFabricatorForAF {

    public Fabricator$$msgbox(HashMap rawTargets) {
        loadRouteMetas(rawTargets);
    }

    @Override
    public final void loadRouteMetas(HashMap rawTargets) {
        // Overwrites any earlier target stored under the same key.
        rawTargets.put("msgbox", RouteTarget.create(RouteType.ACTIVITY, MessageMainActivity.class));
    }
}
