package com.elrinix.biubiu.base.route;

import android.os.Bundle;

import com.uc.base.router.IRouteCallback;
import com.uc.base.router.elements.RouteRequest;

/**
 * Adapts a route callback to INavCallback. It forwards the "callback" bundle from the request
 * extras, whatever the status code.
 */
public final class RocketsRouter$1 implements IRouteCallback {
    final RocketsRouter.INavCallback callback;

    public RocketsRouter$1(RocketsRouter.INavCallback inavcallback) {
        this.callback = inavcallback;
    }

    @Override
    public final void onRouteAction(RouteRequest request, IRouteCallback.RouteStatusCode routestatuscode) {
        Bundle bundle = request.getExtras().getBundle("callback") ;
        this.callback.onNavCallback(bundle);
    }
}
