package com.elrinix.biubiu.features.videopage.model;

import android.arch.lifecycle.MutableLiveData;

import com.elrinix.biubiu.features.base.card.bean.CardBean;
import com.elrinix.biubiu.features.base.centre.base.request.IBizResponseCallback;
import com.elrinix.common.util.text.StringUtil;

/**
 * requestedId captures the id at the moment the request was made.
 */
public final class NewVideoPageItemModel$1 implements IBizResponseCallback {
	public NewVideoPageItemModel$1(NewVideoPageItemModel model, String itemId) {
		this.model = model;
		this.requestedId = itemId;
	}

	@Override
	public final void onSuccess(final Object response) {
		CardBean bean = (CardBean) response;
		// A response for an id the model no longer shows is ignored, so a slow earlier request
		// cannot overwrite a newer card.
		if (StringUtil.isEqual(model.itemId, requestedId)) {
			model.loading = false;
			((MutableLiveData) model.getLiveData()).postValue(bean);
			return;
		}

	}

	@Override
	public final void onFail(int code, String message) {
		if (StringUtil.isEqual(model.itemId, requestedId)) {
			model.loading = false;
		}

		((MutableLiveData) model.getLiveData()).postValue((Object) null);
	}

	final NewVideoPageItemModel model;

	final String requestedId;
}
