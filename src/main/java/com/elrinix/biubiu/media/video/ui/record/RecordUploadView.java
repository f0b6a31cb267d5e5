/*
 * Shows a gallery entry as a rounded image over a background image, both taken from the inflated
 * record_image layout. setImage with an empty path shows the gallery icon with no border and hides
 * the background. With a path it shows a border and the background, and loads the file as an
 * RGB_565 bitmap through ImageLoaderFacade into the rounded image. Disabling dims the whole view.
 */
package com.elrinix.biubiu.media.video.ui.record;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elrinix.biubiu.media.video.R;
import com.elrinix.biubiu.media.video.imageloader.DisplayOptions;
import com.elrinix.biubiu.media.video.imageloader.ImageLoaderFacade;
import com.elrinix.biubiu.media.video.ui.CornerImageView;
import com.elrinix.biubiu.media.video.utils.DensityUtil;

/**
 * 显示相册入口图标或所选图片缩略图的View.
 */
public class RecordUploadView extends FrameLayout {


    private CornerImageView mImageIv;

    private ImageView mImageBg;

    public RecordUploadView(Context context) {
        this(context, null, 0);
    }

    public RecordUploadView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordUploadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating into this frame has to happen before the findViewById calls below, which look
        // up views from that layout.
        LayoutInflater.from(context).inflate(R.layout.record_image, this);

        mImageIv = (CornerImageView) findViewById(R.id.imageIv);
        mImageIv.setBorderColor(context.getResources().getColor(R.color.constant_white90));
        mImageIv.setShapeType(0);
        int roundRadius = DensityUtil.dip2px(context, 7);
        // The rounded corners use a 7dp radius converted to pixels.
        mImageIv.setRoundPx(roundRadius);

        mImageBg = (ImageView) findViewById(R.id.bg);

    }

    public ImageView getImageView() {
        return mImageIv;
    }

    public void setImage(String path) {
        if (TextUtils.isEmpty(path)) {
            mImageIv.setImageDrawable(getResources().getDrawable(R.drawable.lf_video_record_icon_gallery));
            // Clearing the border width lets the icon show without a frame; the else branch sets
            // it back to 1.73dp.
            mImageIv.setBorderWidth(0, 0);
            mImageBg.setVisibility(View.GONE);
        } else {
            mImageIv.setBorderWidth(0, DensityUtil.dip2px(getContext(), 1.73f));
            DisplayOptions.Builder builder = new DisplayOptions.Builder();
            builder.uri = Uri.parse("file://" + path);
            builder.config = Bitmap.Config.RGB_565;
            builder.imageView = mImageIv;
            ImageLoaderFacade.loadBitmap(builder.build());
            mImageBg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Alpha follows the enabled state, 1.0 when enabled and 0.3 when disabled, so every enable
        // change updates the look.
        setAlpha(enabled ? 1.0f : 0.3f);
    }
}
