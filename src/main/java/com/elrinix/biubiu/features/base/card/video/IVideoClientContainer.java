/*
 * Contract for a video player container that VideoClientManager resumes, hides and dismisses.
 */
package com.elrinix.biubiu.features.base.card.video;

import android.view.View;

/**
 * 视频播放容器
 */

public interface IVideoClientContainer {
    View getVideoPlayerContainer();

    void attach();

    void onResume();

    void dismiss();
}
