package com.elrinix.biubiu.base.menu.linear;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.menu.item.OnItemClickListener;
import com.elrinix.biubiu.base.menu.item.PanelItemData;
import com.elrinix.common.util.device.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One panel row: a cell per item, icon above label, all cells the same width. With usePadding the
 * row keeps a wide side inset, so a few items do not spread over the whole width.
 */
public class PanelLinearView<T extends PanelItemData> extends LinearLayout {

    private final List<T> mItems = new ArrayList<>();
    private OnItemClickListener mItemClickListener;

    public PanelLinearView(Context context, boolean usePadding) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int sidePadding = DisplayUtil.dpToPx(usePadding ? 40 : 8);
        setPadding(sidePadding, 0, sidePadding, 0);
    }

    /**
     * Replaces the cells; null items are skipped.
     */
    public void setPanelItemList(List<T> items) {
        mItems.clear();
        removeAllViews();
        if (items == null) {
            return;
        }
        for (T item : items) {
            if (item == null) {
                continue;
            }
            mItems.add(item);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    LayoutParams.WRAP_CONTENT, 1);
            addView(createCell(item), params);
        }
    }

    public void setOnPanelItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    private View createCell(final T item) {
        LinearLayout cell = new LinearLayout(getContext());
        cell.setOrientation(VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = DisplayUtil.dpToPx(6);
        cell.setPadding(0, padding, 0, padding);

        ImageView icon = new ImageView(getContext());
        if (item.iconResId != 0) {
            icon.setImageResource(item.iconResId);
        }
        int iconSize = DisplayUtil.dpToPx(48);
        cell.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));

        TextView label = new TextView(getContext());
        if (item.title != null) {
            label.setText(item.title);
        } else if (item.titleResId != 0) {
            label.setText(item.titleResId);
        }
        label.setTextSize(11);
        label.setTextColor(getResources().getColor(R.color.constant_gray80));
        label.setGravity(Gravity.CENTER);
        label.setSingleLine(true);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.topMargin = DisplayUtil.dpToPx(6);
        cell.addView(label, labelParams);

        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onClick(v, item);
                }
            }
        });
        return cell;
    }
}
