/*
 * A RecyclerView ViewHolder that either inflates a layout or wraps a given view. It remembers
 * findViewById results by id in a SparseArray, so repeated lookups while binding skip the
 * view-tree search.
 */
package com.elrinix.biubiu.media.video.ui.adapter;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CachedViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> views = new SparseArray<>();

    public CachedViewHolder(ViewGroup root,
                            @LayoutRes int layoutResId) {
        // attachToRoot is false because RecyclerView attaches the item itself; root still supplies
        // the layout params.
        super(LayoutInflater.from(root.getContext()).inflate(layoutResId, root, false));
    }

    public CachedViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The cast is unchecked, so a wrong target type fails with ClassCastException at the caller. A
     * null lookup result is stored as null, so that id is searched again on every call.
     */
    protected final <T extends View> T findView(@IdRes int resId) {
        View view = views.get(resId);
        if (null == view) {
            view = this.itemView.findViewById(resId);
            views.put(resId, view);
        }
        return (T) view;
    }
}
