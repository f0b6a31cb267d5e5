/*
 * Adapts a raw HTTP body callback to UserProfileRepository.IUploadCallBack by parsing the body as
 * a RocketResponseBean. Success is reported only when parsing yields a bean and the HTTP code is
 * 200; with a null callback, both paths do nothing.
 */
package com.elrinix.biubiu.features.me;

import com.elrinix.biubiu.request.core.RocketResponseBean;
import com.elrinix.xlib.json.JsonUtils;
import com.elrinix.xlib.network.http.callback.BodyResponseCallback;

public final class UploadResponseCallback extends BodyResponseCallback {
    final UserProfileRepository.IUploadCallBack callback;

    public UploadResponseCallback(UserProfileRepository.IUploadCallBack cb) {
        callback = cb;
    }

    @Override
    public void onSuccess(Object data, int code) {
        // The body arrives as a String.
        String jsonStr = (String) data;

        if (callback != null) {
            RocketResponseBean res = JsonUtils.fromJson(jsonStr, RocketResponseBean.class);
            if (res != null && code == 200) {
                // Passes the bean's own status field as the second argument, separate from the
                // HTTP code checked above.
                callback.onSuccess(res, res.status);
            } else {
                callback.onFailed(new Exception("response status is not 200"));
            }
        }
    }

    @Override
    public void onFail(Exception e) {
        if (callback != null) {
            callback.onFailed(e);
        }
    }
}
