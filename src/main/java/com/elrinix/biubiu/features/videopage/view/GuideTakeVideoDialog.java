/*
 * Shows a dialog for the take-video guide that closes on a tap on its ensure view, a tap anywhere
 * on its root layout, a touch outside, or the back key. addGuideMask adds a bitmap of a
 * highlighted screen region to the root layout as an ImageView, at that region's on-screen
 * position.
 */
package com.elrinix.biubiu.features.videopage.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elrinix.biubiu.R;
import com.elrinix.common.util.device.DisplayUtil;

public final class GuideTakeVideoDialog extends Dialog {

    private RelativeLayout rootLayout;
    /**
     * Kept to create the overlay ImageViews in addGuideMask.
     */
    private Context context;

    public GuideTakeVideoDialog(@NonNull Context context) {
        super(context, R.style.Guide_Scroll_Video_Dialog);
        this.context = context;
        setContentView(R.layout.app_dialog_guide_take_video);

        rootLayout = findViewById(R.id.rl_guide_take_video);

        View tvEnsure = findViewById(R.id.tv_ensure_guide_take_video);
        tvEnsure.setOnClickListener((View v) -> dismiss());

        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    public void addGuideMask(GuideMaskView.HighLightInfo highLightInfo) {

        // A null info adds nothing.
        if (highLightInfo != null) {
            ImageView imageView = new ImageView(context);
            imageView.setImageBitmap(highLightInfo.bitmap);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    highLightInfo.rect.width(), highLightInfo.rect.height());
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Places the image by its distance from the bottom, so it lines up only when the root
            // layout's bottom is the screen's bottom; with a screen height of 1920 and rect.bottom
            // at 1800, the bottom margin is 120 px.
            layoutParams.bottomMargin = DisplayUtil.getScreenHeight() - highLightInfo.rect.bottom;
            layoutParams.leftMargin = highLightInfo.rect.left;
            rootLayout.addView(imageView, layoutParams);
        }
    }
}
