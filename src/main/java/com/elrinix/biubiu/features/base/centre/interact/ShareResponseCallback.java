/*
 * Forwards the outcome of a share report to the caller's action callback. On success the entity
 * that was sent is returned, not the server payload; on failure the code and reason pass through
 * unchanged.
 */
package com.elrinix.biubiu.features.base.centre.interact;

import com.elrinix.biubiu.features.base.centre.base.IRemoteCentre;
import com.elrinix.biubiu.features.base.centre.base.request.IBizResponseCallback;

final class ShareResponseCallback implements IBizResponseCallback {

    final InteractRemoteCentre outer;

    final IRemoteCentre.ActionCallback callback;

    final InteractDataEntity entity;

    ShareResponseCallback(final InteractRemoteCentre outer,
                          final IRemoteCentre.ActionCallback callback,
                          final InteractDataEntity entity) {
        this.outer = outer;
        this.callback = callback;
        this.entity = entity;
    }

    @Override
    public final void onSuccess(Object data) {
        callback.onSuccess(entity);
    }

    @Override
    public final void onFail(int code, String reason) {
        callback.onFailed(code, reason);
    }

}
