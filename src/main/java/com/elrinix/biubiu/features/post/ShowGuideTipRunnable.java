/*
 * Picks and shows a single editing guide when run, reading the manager's state and the duration
 * and clip captured at construction. It does nothing while another guide shows or the container is
 * null. Otherwise each candidate is tried in turn, and one that is shown sets the manager's
 * guideShowing and currentGuideType and clears its preference flag so it does not appear again.
 */
package com.elrinix.biubiu.features.post;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.media.video.biubiu.module.VideoClip;
import com.elrinix.biubiu.media.video.config.VideoConfig;
import com.elrinix.common.util.text.StringUtil;

final class ShowGuideTipRunnable implements Runnable {
    final GuideTipManager manager;
    /**
     * Compared with VideoConfig's max time, so it must be in the same unit; a longer value makes
     * the trim guide a candidate.
     */
    final long duration;
    final VideoClip clip;

    ShowGuideTipRunnable(GuideTipManager manager, long duration, VideoClip clip) {
        this.manager = manager;
        this.duration = duration;
        this.clip = clip;
    }

    // Shows at most one guide: trim first, then crop, then title editing
    public final void run() {
        boolean guideShown = this.manager.guideShowing;
        if (!guideShown && this.manager.container != null) {
            if (this.duration > VideoConfig.InstanceHolder.getInstance().getMaxTime()) {
                GuideTipManager tipManager = this.manager;
                boolean handled;
                // handled stays false when trimView is null or the trim guide was already seen, so
                // control falls through to the crop check; an over-long, non-square clip whose
                // trim guide was seen before gets the crop guide instead.
                if (tipManager.trimView == null) {
                    handled = false;
                } else if (!GuideTipManager.shouldShowGuide("type_trim_video")) {
                    handled = false;
                } else {
                    tipManager.showPopDownTip(tipManager.container.getContext().getString(R.string.guide_video_trim_tip), tipManager.trimView, tipManager.trimView.findViewById(R.id.iv_trim_icon));
                    tipManager.currentGuideType = "type_trim_video";
                    tipManager.guideShowing = true;
                    GuideTipManager.markGuideShown("type_trim_video");
                    handled = true;
                }
                if (handled) {
                    return;
                }
            }
            // Non-square clips such as 1080 by 1920 qualify for the crop guide, while a 720 by 720
            // clip skips it; guideShown is reused here as this step's result.
            if (this.clip != null && this.clip.height != this.clip.width) {
                GuideTipManager tipManager = this.manager;
                if (tipManager.cropView == null) {
                    guideShown = false;
                } else if (GuideTipManager.shouldShowGuide("type_crop_video")) {
                    guideShown = true;
                    tipManager.showPopDownTip(tipManager.container.getContext().getString(R.string.guide_video_crop_tip), tipManager.cropView, tipManager.cropView.findViewById(R.id.iv_crop_icon));
                    tipManager.currentGuideType = "type_crop_video";
                    tipManager.guideShowing = true;
                    GuideTipManager.markGuideShown("type_crop_video");
                } else {
                    guideShown = false;
                }
                if (guideShown) {
                    return;
                }
            }
            // The title guide applies only while the title is empty.
            if (this.manager.titleWidget != null && StringUtil.isEmpty(this.manager.titleWidget.getTitle())) {
                GuideTipManager tipManager = this.manager;
                if (tipManager.titleWidget != null) {
                    boolean isShowGuide = GuideTipManager.shouldShowGuide("type_edit_title");
                    if (isShowGuide) {
                        tipManager.showTitleEditTip();
                        tipManager.currentGuideType = "type_edit_title";
                        tipManager.guideShowing = true;
                        GuideTipManager.markGuideShown("type_edit_title");
                    }
                }
            }
        }
    }
}
