/*
 * Relays the result of an emoji report to the caller's action callback and logs each outcome under
 * the Video_Emoji tag. On success the caller receives the entity it sent, not the server payload.
 */
package com.elrinix.biubiu.features.base.centre.interact;

import com.elrinix.biubiu.features.base.centre.base.IRemoteCentre;
import com.elrinix.biubiu.features.base.centre.base.request.IBizResponseCallback;
import com.elrinix.xlib.log.Logger;

final class EmojiResponseCallback implements IBizResponseCallback {

    final InteractRemoteCentre outer;

    final IRemoteCentre.ActionCallback callback;

    final InteractDataEntity entity;

    EmojiResponseCallback(InteractRemoteCentre outer,
                          IRemoteCentre.ActionCallback callback,
                          InteractDataEntity entity) {
        this.outer = outer;
        this.callback = callback;
        this.entity = entity;
    }

    @Override
    public final void onSuccess(Object data) {
        // The cast expects the success payload to be a String; a null payload is logged as "null".
        Logger.debug("Video_Emoji", "emojie onSuccess-data=" + (String) data);
        callback.onSuccess(entity);
    }

    @Override
    public final void onFail(int code, String reason) {
        Logger.debug("Video_Emoji", "emojie onFail-status=" + code + ", message=" + reason);
        callback.onFailed(code, reason);
    }

}
