/*
 * Text view for the challenge title bar that keeps a long title from crowding the side icons.
 * After normal measuring, it compares the full text width with the screen width minus the two icon
 * drawables and a 64dp gap. When the text would not fit, it switches to a single line ending in an
 * ellipsis, capped at that width.
 */
package com.elrinix.biubiu.features.challenge_detal;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.media.video.utils.DensityUtil;
import com.elrinix.common.util.device.DisplayUtil;

public class ChallengeDetailTitleView extends AppCompatTextView {
    /**
     * Computed once at class load from the application context, as the sum of the back and share
     * drawables' intrinsic heights, which stands for the room the side icons take.
     */
    private static final float sLRPixels = AppGlobals.getContext().getResources().getDrawable(R.drawable.default_back).getIntrinsicHeight() + AppGlobals.getContext().getResources().getDrawable(R.drawable.share).getIntrinsicHeight();
    private static final float sGapPixels =  DensityUtil.dpToPx(AppGlobals.getContext(), 64);
    private static final float sScreenWidth = DisplayUtil.getScreenWidth();

    public ChallengeDetailTitleView(Context context) {
        this(context, null);
    }

    public ChallengeDetailTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChallengeDetailTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float fixedWidthPixels = getPaint().measureText(getText().toString());
        float maxWidth = sScreenWidth - sLRPixels - sGapPixels;
        // With a 1080px screen, 96px per icon and a 192px gap, the limit is 696px: a 700px title
        // becomes one ellipsized line and a 600px title is left alone. Nothing here turns
        // single-line off again for a later, shorter title.
        if (maxWidth > 0 && fixedWidthPixels >= maxWidth) {
            setEllipsize(TextUtils.TruncateAt.END);
            setSingleLine(true);
            setMaxWidth((int) maxWidth);
        }
    }
}
