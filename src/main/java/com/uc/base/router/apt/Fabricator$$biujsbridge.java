/*
 * Handles bridge requests by exact path: each of the four known paths calls one method on a single
 * BiuJSBridgeNode. Unknown paths return false.
 */
package com.uc.base.router.apt;

import com.elrinix.biubiu.webview.BiuJSBridgeNode;
import com.uc.base.router.IFabricator;
import com.uc.base.router.elements.RouteRequest;

public final class Fabricator$$biujsbridge implements IFabricator {

    /**
     * One node is created per dispatcher and reused for every request it handles.
     */
    private final BiuJSBridgeNode mRouteNode = new BiuJSBridgeNode();

    @Override
    public final boolean dispatch(final RouteRequest req) {
        // The path must be non-null, because equals is called on it; matching is exact and
        // case-sensitive.
        final String path = req.getPath();
        if (path.equals("/share.shareTo")) {
            mRouteNode.share(req);
            return true;
        }
        if (path.equals("/share.getAvailableShareType")) {
            mRouteNode.getShareAvailableShareList(req);
            return true;
        }
        if (path.equals("/user.login")) {
            mRouteNode.login(req);
            return true;
        }
        if (path.equals("/user.getUserInfo")) {
            mRouteNode.getUserInfo(req);
            return true;
        }
        // False means no branch matched and no node method ran.
        return false;
    }
}
