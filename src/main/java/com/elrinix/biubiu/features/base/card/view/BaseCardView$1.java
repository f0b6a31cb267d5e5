package com.elrinix.biubiu.features.base.card.view;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.toast.ToastDispatcher;
import com.elrinix.biubiu.features.videopage.download.VideoDownloadManager;

/**
 * Failure shows a short toast through the card's context, so onCreateView must have run first.
 */
public final class BaseCardView$1 implements VideoDownloadManager.OnDownloadListener {
    final BaseCardView cardView;

    public BaseCardView$1(BaseCardView baseCardView) { this.cardView = baseCardView; }

    @Override
    public final void onSuccess(final String filePath) {

    }

    @Override
    public final void onFail() {
        ToastDispatcher.showShort(cardView.context,
            cardView.context.getString(R.string.biu_video_save_fail_text));
    }
}
