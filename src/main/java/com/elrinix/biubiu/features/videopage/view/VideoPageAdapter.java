/*
 * Supplies a RecyclerView with pages built as NewVideoPageItemView, one per CardEntity in items.
 * Same-package code assigns items, actionCallback and sourcePage directly; a null items list
 * yields zero pages. Each new view receives sourcePage, displayMode, the fullscreen flag and the
 * callback once, at creation, so later changes to these reach only views created afterwards.
 * Binding passes each view its position and entity.
 */
package com.elrinix.biubiu.features.videopage.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.xlib.log.Logger;

import java.util.List;

public final class VideoPageAdapter extends RecyclerView.Adapter {

    /**
     * May be null; getItemCount then reports 0, so no bind happens.
     */
    List<CardEntity> items;
    NewVideoPageItemView.IVideoItemActionCallback actionCallback;
    String sourcePage;
    private Context context;
    /**
     * Chooses the page height rule in onCreateViewHolder and is passed to every new item view.
     */
    private int displayMode;

    @Override
    @NonNull
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Display mode 2 makes pages wrap their content's height; any other mode fills the parent
        // in both directions.
        NewVideoPageItemView itemView = new NewVideoPageItemView(context, sourcePage, displayMode);
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        itemView.setLayoutParams(displayMode == 2 ?
                new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) : layoutParams);
        // Read only here, so views already created keep the value they were given.
        itemView.setIsFullscreen(isFullscreen);
        itemView.setActionCallback(actionCallback);
        return new VideoItemViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        VideoItemViewHolder vh = (VideoItemViewHolder)holder;
        Logger.debug("rickie", "obind:"+position);
        vh.pageView.setPosition(position);
        // Binding sets the position before the data.
        vh.pageView.bindData(items.get(position));
    }

    @Override
    public final int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public VideoPageAdapter(Context context, int displayMode) {
        this.context = context;
        this.displayMode = displayMode;
    }

    /**
     * Holds the typed page view so onBindViewHolder can call it without casting the item view.
     */
    public static final class VideoItemViewHolder extends RecyclerView.ViewHolder {
        private NewVideoPageItemView pageView;

        public VideoItemViewHolder(NewVideoPageItemView itemView) {
            super(itemView);
            pageView = itemView;
        }
    }

    private boolean isFullscreen;
}
