package com.elrinix.biubiu.features.videopage.model;

import com.elrinix.biubiu.features.base.card.datasource.ICardDataSource;
import com.elrinix.xlib.log.Logger;

/**
 * Marks the model exhausted when its data source resets, which stops loadNext and further list
 * updates.
 */
public final class VideoPageViewModel$1 implements ICardDataSource.OnStateListener {
    final VideoPageViewModel model;

    public VideoPageViewModel$1(VideoPageViewModel videoPageViewModel) {
        model = videoPageViewModel;
    }

    @Override
    public final void onDataSourceReset() {
        model.exhausted = true;
        Logger.info("videoPage", "onDataSourceReset:" + Thread.currentThread());
    }
}
