/*
 * Binds FilterItem rows (icon, name and highlight) for the filter list and handles taps itself. It
 * tracks the highlighted row in selectedPosition and needs the RecyclerView to reach that row's
 * holder directly. The click listener is told only after the highlight has moved.
 */
package com.elrinix.biubiu.media.video.ui.filter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.elrinix.biubiu.media.video.R;
import com.elrinix.biubiu.media.video.ui.adapter.CachedViewHolder;
import com.elrinix.biubiu.media.video.ui.adapter.ItemListAdapter;
import com.elrinix.biubiu.media.video.ui.filter.model.FilterItem;

import java.util.List;

public final class FilterAdapter extends ItemListAdapter {
    public OnItemClickListener itemClickListener;
    /**
     * Starts at 0, matching the first item that buildFilterItems marks selected.
     */
    int selectedPosition = 0;
    RecyclerView recyclerView = null;

    public interface OnItemClickListener {
        void onItemClick(View view, FilterItem filterItem, int position);
    }

    @Override
    public final CachedViewHolder createItemHolder(ViewGroup parent) {
        return new FilterViewHolder(parent, R.layout.lf_ugc_publish_record_filter_item);
    }

    @Override
    public final void bindItemHolder(CachedViewHolder holder, final int position) {
        final FilterViewHolder viewHolder = (FilterViewHolder) holder;
        final FilterItem item = (FilterItem) getItem(position);
        if (item != null) {
            viewHolder.imageView.setImageResource(item.iconRes);
            viewHolder.updateSelection(item.selected);
            viewHolder.nameView.setText(item.name);
            // A new listener is set on each bind, capturing this bind's position and item.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    FilterItem preItem = (FilterItem) getItem(selectedPosition);
                    if (preItem != null) {
                        preItem.selected = false;
                    }
                    // If the old row is on screen, its border is cleared at once; if not,
                    // notifyItemChanged makes it rebind later from its now-false selected flag.
                    FilterViewHolder preHolder = (FilterViewHolder) recyclerView.findViewHolderForLayoutPosition(selectedPosition);
                    if (preHolder != null) {
                        preHolder.updateSelection(false);
                    } else {
                        notifyItemChanged(FilterAdapter.this.selectedPosition);
                    }
                    // The update runs in this order: old item and view off, this one on, then
                    // selectedPosition. Tapping the row that is already highlighted clears it and
                    // sets it again, with no net change.
                    viewHolder.updateSelection(true);
                    item.selected = true;
                    selectedPosition = position;
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(viewHolder.itemView, item, position);
                    }
                }
            });
        }
    }

    public FilterAdapter(Context context, List<FilterItem> dataSource, RecyclerView recyclerView) {
        super(context, dataSource);
        this.recyclerView = recyclerView;
    }
}
