/*
 * Holds one CardBean for a video page. ItemCardCallback writes the fetched card, or null on
 * failure, into its LiveData and clears loading.
 */
package com.elrinix.biubiu.features.videopage.model;

import android.arch.lifecycle.MutableLiveData;

import com.elrinix.biubiu.features.base.card.bean.CardBean;
import com.elrinix.biubiu.features.base.centre.base.request.IBizResponseCallback;
import com.elrinix.biubiu.framework.arch.BaseViewModel;
import com.elrinix.common.util.text.StringUtil;

public class VideoPageItemModel extends BaseViewModel<CardBean> {

	public String itemId;

	public boolean loading;

	public static final class ItemCardCallback implements IBizResponseCallback{
		public ItemCardCallback(VideoPageItemModel model, String itemId) {
			this.model = model;
			this.requestedId = itemId;
		}

		@Override
		public final void onSuccess(final Object response) {
			CardBean bean = (CardBean) response;
			// Results apply only while model.itemId still equals the id the request was made for,
			// so switching items discards stale replies.
			if (StringUtil.isEqual(model.itemId, requestedId)) {
				model.loading = false;
				((MutableLiveData)model.getLiveData()).postValue(bean);
			}
		}

		@Override
		public final void onFail(int code, String message) {
			// On failure the LiveData gets null and loading is cleared, under the same id check.
			if (StringUtil.isEqual(model.itemId, requestedId)) {
				model.loading = false;
				((MutableLiveData)model.getLiveData()).postValue(null);
			}
		}

		final VideoPageItemModel model;
		final String requestedId;
	}
}
