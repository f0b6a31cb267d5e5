package com.elrinix.biubiu.features.videopage.model;

import java.util.List;

/**
 * Prefetches the first entry of the loaded list. prefetchAt ignores an empty list.
 */
final class VideoPageViewModel$3$1 implements Runnable{
    VideoPageViewModel$3$1(VideoPageViewModel$3 model, List list) {
        outer = model;
        this.list = list;
    }

    @Override
    public final void run() {
        VideoPageViewModel.prefetchAt(0, list);
    }

    final VideoPageViewModel$3 outer;
    final List list;
}
