/*
 * Base RecyclerView adapter for at most one header view and one footer view around items supplied
 * by a subclass. Header and footer holders wrap the stored views as they are and are never bound.
 * Every other view type goes to the abstract createItemHolder and bindItemHolder. A subclass must
 * return the header and footer types from getItemViewType at the matching positions, and the
 * counts come from whether each view is null.
 */
package com.elrinix.biubiu.media.video.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class HeaderFooterAdapter<M, VH extends CachedViewHolder> extends RecyclerView.Adapter {

    /**
     * Subclass item view types must not use these two values, or their items are treated as header
     * or footer.
     */
    protected static final int ITEM_TYPE_HEADER = 1001;

    protected static final int ITEM_TYPE_FOOTER = 1002;

    protected Context context;

    protected View footerView;

    protected View headerView;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_HEADER) {
            return new CachedViewHolder(headerView);
        }

        if (viewType == ITEM_TYPE_FOOTER) {
            return new CachedViewHolder(footerView);
        }

        // Reached for every view type other than header and footer, so one factory builds all item
        // holders.
        return this.createItemHolder(parent);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case ITEM_TYPE_HEADER:
            case ITEM_TYPE_FOOTER:
                break;
            default:
                // The position includes the header offset, so implementations must subtract
                // getHeaderCount to index their data.
                this.bindItemHolder((VH) holder, position);
                break;
        }
    }

    public abstract VH createItemHolder(ViewGroup parent);

    public abstract void bindItemHolder(VH holder, int position);

    public HeaderFooterAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns 0, 1 or 2: one for each of header and footer that is set.
     */
    public final int getExtraCount() {
        int count = 0;
        if (null != this.headerView) {
            ++count;
        }
        if (null != this.footerView) {
            ++count;
        }
        return count;
    }

    public final int getHeaderCount() {
        return this.headerView == null ? 0 : 1;
    }

    public final int getFooterCount() {
        return this.footerView == null ? 0 : 1;
    }
}
