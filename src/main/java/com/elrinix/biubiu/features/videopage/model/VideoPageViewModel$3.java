package com.elrinix.biubiu.features.videopage.model;

import com.elrinix.biubiu.framework.arch.AsyObserverAdapter;
import com.elrinix.biubiu.framework.arch.failure.Failure;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.thread.ThreadUtil;

import java.util.List;

/**
 * After a non-empty load, the first entry is prefetched 5 seconds (5000 ms) later. Failures are
 * ignored.
 */
public final class VideoPageViewModel$3 extends AsyObserverAdapter {
	final VideoPageViewModel model;

    public VideoPageViewModel$3(VideoPageViewModel videoPageViewModel) {
        super();
        model = videoPageViewModel;
    }

    @Override
    public final void onSuccess2(Object o) {
		List data = (List) o;
		if (!CollectionUtil.isCollectionEmpty(data)) {
			ThreadUtil.postDelayed(0,new VideoPageViewModel$3$1(this, data),5*1000l);

		}
	}

	@Override
	public final void onFailure(Failure failure) {}
}
