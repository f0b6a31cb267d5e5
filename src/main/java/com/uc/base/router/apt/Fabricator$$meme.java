/*
 * Sends "/make" to gotoMake and "/main" to gotoMain on one VideoCameraManager, returning true when
 * a path matches and false otherwise.
 */
package com.uc.base.router.apt;

import com.elrinix.biubiu.media.video.VideoCameraManager;
import com.uc.base.router.IFabricator;
import com.uc.base.router.elements.RouteRequest;

public final class Fabricator$$meme implements IFabricator {

    /**
     * Created once with the dispatcher and shared by both paths.
     */
    private final VideoCameraManager mRouteNode = new VideoCameraManager();

    @Override
    public final boolean dispatch(final RouteRequest req) {
        final String path = req.getPath();
        // An exact match is required, so "/make/" would fall through to false.
        if (path.equals("/make")) {
            mRouteNode.gotoMake(req);
            return true;
        }
        if (path.equals("/main")) {
            mRouteNode.gotoMain(req);
            return true;
        }
        return false;
    }
}
