package com.elrinix.biubiu.features.videopage.model;

import android.arch.lifecycle.MutableLiveData;

import com.elrinix.biubiu.features.base.card.bean.CardBean;
import com.elrinix.biubiu.features.base.centre.base.request.IBizResponseCallback;
import com.elrinix.common.util.text.StringUtil;

/**
 * requestedId captures the id at the moment the request was made.
 */
public final class VideoPageItemModel$1 implements IBizResponseCallback{
    public VideoPageItemModel$1(VideoPageItemModel model, String itemId) {
        this.model = model;
        this.requestedId = itemId;
    }

    @Override
    public final void onSuccess(final Object response) {
        CardBean bean = (CardBean) response;
        // Responses for an id the model has moved away from leave loading and the live data
        // untouched, so an older request cannot replace a newer card.
        if (StringUtil.isEqual(model.itemId, requestedId)) {
            model.loading = false;
            ((MutableLiveData)model.getLiveData()).postValue(bean);
        }
    }

    @Override
    public final void onFail(int code, String message) {
        if (StringUtil.isEqual(model.itemId, requestedId)) {
            model.loading = false;
        }

        ((MutableLiveData)model.getLiveData()).postValue((Object) null);
    }

    final VideoPageItemModel model;
    final String requestedId;
}
