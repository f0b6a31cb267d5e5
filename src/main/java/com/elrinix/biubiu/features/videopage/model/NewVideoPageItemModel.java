/*
 * View model holding one CardBean for a video page. ItemCardCallback fills it from the item card
 * request and clears the loading flag.
 */
package com.elrinix.biubiu.features.videopage.model;

import android.arch.lifecycle.MutableLiveData;

import com.elrinix.biubiu.features.base.card.bean.CardBean;
import com.elrinix.biubiu.features.base.centre.base.request.IBizResponseCallback;
import com.elrinix.biubiu.framework.arch.BaseViewModel;
import com.elrinix.common.util.text.StringUtil;

public class NewVideoPageItemModel extends BaseViewModel<CardBean> {

	public String itemId;

	public boolean loading;

	public static final class ItemCardCallback implements IBizResponseCallback {
		public ItemCardCallback(NewVideoPageItemModel model, String itemId) {
			this.model = model;
			this.requestedId = itemId;
		}

		@Override
		public final void onSuccess(final Object response) {
			CardBean bean = (CardBean) response;
			// A reply for an id other than the model's current itemId is ignored, so a late answer
			// to an earlier request cannot overwrite the card. postValue allows delivery from a
			// background thread.
			if (StringUtil.isEqual(model.itemId, requestedId)) {
				model.loading = false;
				((MutableLiveData) model.getLiveData()).postValue(bean);
				return;
			}

		}

		@Override
		public final void onFail(int code, String message) {
			// On failure, observers receive null in place of a bean, under the same id check.
			if (StringUtil.isEqual(model.itemId, requestedId)) {
				model.loading = false;
				((MutableLiveData) model.getLiveData()).postValue(null);
			}
		}

		final NewVideoPageItemModel model;

		final String requestedId;
	}
}
