/*
 * Turns the reply to a comment-add request into the request's result LiveData: the body, cast to a
 * String, is parsed onto a copy of the sent entity, and any network failure publishes null.
 */
package com.elrinix.biubiu.features.comment;

import com.elrinix.xlib.log.Logger;
import com.elrinix.xlib.network.http.callback.BodyResponseCallback;

final class AddResponseCallback extends BodyResponseCallback {

    final CommentAddRequest request;
    final CommentEntity entity;

    AddResponseCallback(CommentAddRequest request, CommentEntity entity) {
        this.request = request;
        this.entity = entity;
    }

    @Override
    public void onSuccess(Object data, int statusCode) {
        String responseStr = (String) data;
        Logger.info("CommentAddRequest", "response = " + responseStr + ", statusCode: " + statusCode);
        // parseAddResult edits and returns the entity it receives, so it is given entity.copy()
        // rather than the object that was passed to add().
        CommentEntity result = CommentAddRequest.parseAddResult(responseStr, entity.copy());
        request.result.setValue(result);
    }

    @Override
    public void onFail(Exception exception) {
        request.result.setValue(null);
    }
}
