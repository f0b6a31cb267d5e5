/*
 * Binds frame retrievers to thumbnail cells and tracks one selected index. Each bound cell's root
 * view carries its position as a tag. onClick reads that tag to set the selection, repaints the
 * highlight on attached children and tells itemSelectListener, and the host's drag code swaps the
 * tags so they follow moves. A long press hands the holder to dragListener and also performs a
 * click, so the pressed item becomes selected.
 */
package com.elrinix.biubiu.media.video.biubiu.sort;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.biubiu.media.video.R;
import com.elrinix.biubiu.media.video.imageloader.DisplayOptions;
import com.elrinix.biubiu.media.video.imageloader.ImageLoaderFacade;
import com.elrinix.biubiu.media.video.utils.TimeFormatUtils;
import com.elrinix.biubiu.media.video.utils.VideoFrameRetriever;

import java.util.List;

public final class VideoSortAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Index-aligned with the host's path list; null means no rows.
     */
    List<VideoFrameRetriever> items;
    OnItemSelectListener itemSelectListener;
    OnStartDragListener dragListener;
    private Context context;
    private RecyclerView recyclerView;
    /**
     * Read through getSelectedPosition, which resets it when it is out of range.
     */
    private int selectedPosition = 0;

    public VideoSortAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.biubiu_video_sort_item_layout, parent, false);
        final ItemViewHolder holder = new ItemViewHolder(itemView);
        itemView.setOnClickListener(this);
        // Returning false leaves the long press unconsumed.
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            public final boolean onLongClick(View view) {
                if (VideoSortAdapter.this.dragListener != null) {
                    VideoSortAdapter.this.dragListener.startDrag(holder);
                }

                view.performClick();
                return false;
            }
        });
        return holder;
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoFrameRetriever item = items.get(position);
        ItemViewHolder itemViewHolder = (ItemViewHolder)holder;
        ((ItemViewHolder) holder).rootView.setTag(position);
        // Resets the recycled thumbnail to the panel color before the new image loads.
        itemViewHolder.thumbView.setImageResource(R.color.lf_biu_bottom_panel_bg);
        if (item != null && itemViewHolder != null) {
            DisplayOptions.Builder builder = new DisplayOptions.Builder();
            builder.uri = Uri.parse("file://" + item.path);
            builder.config = Bitmap.Config.RGB_565;
            builder.imageView = itemViewHolder.thumbView;
            builder.loadingDrawable = this.context.getResources().getDrawable(R.color.lf_biu_bottom_panel_bg);
            builder.errorDrawable = this.context.getResources().getDrawable(R.drawable.lf_module_background);
            DisplayOptions options = builder.build();
            ImageLoaderFacade.loadBitmap(options);
            // getDurationText must hold a decimal integer; Long.valueOf throws
            // NumberFormatException on anything else.
            long duration = Long.valueOf(item.getDurationText());
            itemViewHolder.durationView.setText(TimeFormatUtils.formatDuration(true, duration));
        }

        itemViewHolder.selectedBgView.setSelected(position == this.getSelectedPosition());
    }

    /**
     * Re-applies the highlight when a cell comes back to the window, since the selection may have
     * changed while it was detached; untagged views are left alone.
     */
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder)holder;
            Object tag = itemViewHolder.rootView.getTag();
            int position;
            if (tag instanceof Integer) {
                position = (Integer)tag;
            } else {
                position = -1;
            }

            if (position != -1) {
                itemViewHolder.selectedBgView.setSelected(position == this.getSelectedPosition());
            }
        }

    }

    public final int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    /**
     * The tag, not the holder's adapter position, decides the new selection.
     */
    public final void onClick(View v) {
        this.selectedPosition = (Integer) v.getTag();
        int total = this.recyclerView.getChildCount();

        int position;
        // Only attached children are repainted; others catch up in onBindViewHolder or
        // onViewAttachedToWindow.
        for (position = 0; position < total; ++position) {
            ItemViewHolder holder = (ItemViewHolder) this.recyclerView.getChildViewHolder(this.recyclerView.getChildAt(position));
            if (holder != null) {
                boolean isSelected = this.getSelectedPosition() == holder.getAdapterPosition();
                holder.selectedBgView.setSelected(isSelected);
            }
        }

        if (this.itemSelectListener != null) {
            OnItemSelectListener listener = this.itemSelectListener;
            position = this.selectedPosition;
            VideoFrameRetriever item = null;
            if (this.items != null) {
                // An index outside items hands the listener a null item.
                if (position >= 0 && this.selectedPosition < this.items.size()) {
                    item = this.items.get(this.selectedPosition);
                }
            }
            listener.onItemClick(v, item);
        }
    }

    /**
     * Falls back to 0, and stores it, when the index is negative or past the end, e.g. 5 with
     * three items becomes 0.
     */
    public final int getSelectedPosition() {
        if (this.selectedPosition < 0 || this.items == null) {
            this.selectedPosition = 0;
        }

        if (this.selectedPosition >= this.items.size()) {
            this.selectedPosition = 0;
        }

        return this.selectedPosition;
    }

    /**
     * Clamps to 0..size-1, e.g. -2 becomes 0 and 9 with four items becomes 3; with no items it
     * stores -1, which getSelectedPosition later turns into 0.
     */
    public final void setSelectedPosition(int position) {
        if (position < 0) {
            position = 0;
        }

        if (position >= this.items.size()) {
            position = this.items.size() - 1;
        }

        this.selectedPosition = position;
    }

    public interface OnItemSelectListener {
        void onItemClick(View view, VideoFrameRetriever item);
    }

    public interface OnStartDragListener {
        void startDrag(RecyclerView.ViewHolder viewHolder);
    }

    /**
     * Caches the cell's root, thumbnail, duration label and selection background; the root also
     * carries the position tag.
     */
    public static final class ItemViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView thumbView;
        TextView durationView;
        ImageView selectedBgView;

        public ItemViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.thumbView = (ImageView)view.findViewById(R.id.video_thumb);
            this.durationView = (TextView)view.findViewById(R.id.duration);
            this.selectedBgView = (ImageView)view.findViewById(R.id.iv_selected_bg);
        }
    }
}
