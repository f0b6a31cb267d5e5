/*
 * Routes the single path "/interact.follow" to BiuJsBridgeInteractNode.follow and reports true;
 * any other path gets false.
 */
package com.uc.base.router.apt;

import com.elrinix.biubiu.webview.BiuJsBridgeInteractNode;
import com.uc.base.router.IFabricator;
import com.uc.base.router.elements.RouteRequest;

public final class Fabricator$$biujsbridge_interact implements IFabricator {

    /**
     * One shared node instance serves every dispatched request.
     */
    private final BiuJsBridgeInteractNode mRouteNode = new BiuJsBridgeInteractNode();

    @Override
    public final boolean dispatch(final RouteRequest req) {
        final String path = req.getPath();
        if (path.equals("/interact.follow")) {
            mRouteNode.follow(req);
            return true;
        }
        // A path such as "/interact.unfollow" lands here.
        return false;
    }
}
