/*
 * Holds one filter row's thumbnail and label and draws its selected or unselected state; it is
 * used both when binding and when FilterAdapter handles taps.
 */
package com.elrinix.biubiu.media.video.ui.filter.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinix.biubiu.media.video.R;
import com.elrinix.biubiu.media.video.ui.CornerImageView;
import com.elrinix.biubiu.media.video.ui.adapter.CachedViewHolder;
import com.elrinix.biubiu.media.video.utils.DensityUtil;

public final class FilterViewHolder extends CachedViewHolder {
    public CornerImageView imageView;
    public TextView nameView;

    public FilterViewHolder(ViewGroup parent, @LayoutRes int layoutRes) {
        super(parent, layoutRes);
        this.imageView = (CornerImageView) findView(R.id.imageViewFilterDemo);
        this.nameView = (TextView) findView(R.id.textViewFilterName);
    }

    /**
     * Reapplies the 1 dp border width on every call, then colours the border white when selected
     * or translucent when not. Setting nameView's selected state lets any state-based text styling
     * in the layout follow. invalidate redraws the image with the new border.
     */
    public final void updateSelection(boolean selected) {
        Context context = this.imageView.getContext();
        this.imageView.setBorderWidth(0, DensityUtil.dpToPx(context, 1.0f));
        if (selected) {
            this.imageView.setBorderColor(this.imageView.getResources().getColor(R.color.lf_color_white));
            this.nameView.setSelected(true);
        } else {
            this.imageView.setBorderColor(this.imageView.getResources().getColor(R.color.lf_color_translucent));
            this.nameView.setSelected(false);
        }
        this.imageView.invalidate();
    }
}
