/*
 * Shows the video-merge guide overlay once an async check reports true. It inflates the guide,
 * adds it over whole_view, and clears the preference flag so the overlay is recorded as shown.
 */
package com.elrinix.biubiu.features.post;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.sp.SharedPreferenceHelper;
import com.elrinix.sigma.base.asytool.SimpleObserver;

final class VideoMergeGuideObserver extends SimpleObserver {
    final BiuBiuVideoMergePostActivity activity;

    VideoMergeGuideObserver(final BiuBiuVideoMergePostActivity biuBiuVideoMergePostActivity) {
        super();
        this.activity = biuBiuVideoMergePostActivity;
    }

    @Override
    public final void onResult(final Object objectShow) {
        // The result must be a Boolean; the overlay is added only when it is true and the
        // activity's whole_view exists.
        if (((Boolean) objectShow).booleanValue() && this.activity.findViewById(R.id.whole_view) != null) {
            // Inflated without a parent, then added full size to whole_view.
            final View view = LayoutInflater.from(this.activity).inflate(R.layout.biubiu_video_merger_new_guide_layout, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // A tap hides the overlay.
                    view.setVisibility(View.GONE);
                }
            });
            ((RelativeLayout) this.activity.findViewById(R.id.whole_view)).addView(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The flag is cleared only after the overlay is added, so a false result or a missing
            // root view leaves it set.
            SharedPreferenceHelper.getSettingHelper(this.activity).putBoolean("need_show_guide_video_merge", false);
        }
    }

    /**
     * Errors are ignored: no guide is shown and the flag is left unchanged.
     */
    @Override
    public final void onError(Throwable throwable) {
    }
}
