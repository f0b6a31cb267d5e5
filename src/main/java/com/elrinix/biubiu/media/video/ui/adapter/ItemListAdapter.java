/*
 * Adds a list of items to the header/footer adapter. Adapter positions hold the header at 0 when
 * present, then the items, then the footer. getItemViewType, getItemCount and getItem all follow
 * that layout.
 */
package com.elrinix.biubiu.media.video.ui.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemListAdapter<M, VH extends CachedViewHolder> extends HeaderFooterAdapter<M, VH> {

    protected List<M> items = new ArrayList<>();

    /**
     * The items are copied, so later changes to the caller's list are not seen.
     */
    public ItemListAdapter(Context context, List<M> items) {
        super(context);
        this.items.addAll(items);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getItemViewType(int position) {
        if ((null != headerView) && (0 == position)) {
            return ITEM_TYPE_HEADER;
        }

        // The footer follows the header and all items.
        if ((null != footerView) && (position == (items.size() + getHeaderCount()))) {
            return ITEM_TYPE_FOOTER;
        }

        // All list items share view type 0.
        return 0;
    }

    @Override
    public final int getItemCount() {
        return items.size() + this.getExtraCount();
    }

    /**
     * Example: with a header, three items and a footer, positions 1 to 3 map to items 0 to 2.
     * Position 4 gives 4 >= 3 + 1 and returns null, and position 0 returns null for the header.
     */
    public final M getItem(int position) {
        if (null != headerView && position == 0) {
            return null;
        }

        if (position >= items.size() + this.getHeaderCount()) {
            return null;
        }

        return null == headerView ? items.get(position) : items.get(position - this.getHeaderCount());
    }
}
