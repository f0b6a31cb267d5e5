/*
 * Shows a list of caption topics in a RecyclerView, each item with a preview image and a tip that
 * either invites a first post or shows a formatted post count. setCaptions swaps in a new list and
 * redraws every item. Binding copies the item's id into a TopicBean kept on the holder, and
 * tapping the item opens that topic's page with a fixed source tag. Until setCaptions is called
 * the list is null and the adapter reports zero items.
 */
package com.elrinix.biubiu.features.homepage.content.tab_new.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.image.ImageHelper;
import com.elrinix.biubiu.base.uisupport.RoundRectImageView;
import com.elrinix.biubiu.base.uisupport.RoundRectTextView;
import com.elrinix.biubiu.base.util.CountFormatter;
import com.elrinix.biubiu.features.base.card.bean.TopicBean;
import com.elrinix.biubiu.features.homepage.content.tab_new.model.CaptionThisBean;
import com.elrinix.biubiu.features.videopage.VideoPageHelper;

import java.util.List;

public final class CaptionThisAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Held by reference, not copied, and null until setCaptions; getItemCount treats null as an
     * empty list.
     */
    private List<CaptionThisBean> captions;

    public CaptionThisAdapter(Context context) {
        this.context = context;
    }

    @Override
    @NonNull
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only one view type exists, so every holder is a CaptionViewHolder, which the cast in
        // onBindViewHolder relies on.
        return new CaptionViewHolder(LayoutInflater.from(this.context).inflate(R.layout.captionthis_item, null));
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CaptionViewHolder viewHolder = (CaptionViewHolder) holder;
        CaptionThisBean bean = this.captions.get(position);

        // The TopicBean is created once per holder and reused across binds; only its id is
        // overwritten, so a tap opens the topic of the item last bound to this holder.
        if (viewHolder.topic == null) {
            viewHolder.topic = new TopicBean();
        }

        viewHolder.topic.id = bean.getId();
        ImageHelper.newRequest(bean.getPreviewUrl()).into(viewHolder.iconView, null);
        int num = bean.getClip();

        // A clip count of zero or less shows the no-post prompt on the theme color; a positive
        // count such as 1200 goes through CountFormatter into the caption_post_num format on a
        // translucent black background.
        if (num <= 0) {
            viewHolder.tipView.setRoundColor(this.context.getResources().getColor(R.color.default_themecolor));
            viewHolder.tipView.setTextColor(this.context.getResources().getColor(R.color.constant_black_text_color));
            viewHolder.tipView.setText(R.string.caption_no_post_tips);
        } else {
            viewHolder.tipView.setRoundColor(this.context.getResources().getColor(R.color.constant_black60));
            viewHolder.tipView.setTextColor(this.context.getResources().getColor(R.color.default_white));
            viewHolder.tipView.setText(String.format(this.context.getString(R.string.caption_post_num), CountFormatter.format(num)));
        }
    }

    @Override
    public final int getItemCount() {
        return this.captions == null ? 0 : this.captions.size();
    }

    public final void setCaptions(List<CaptionThisBean> captionThisBeans) {
        this.captions = captionThisBeans;
        // There is no diff between the old and new lists, so every item is rebound.
        notifyDataSetChanged();
    }

    private final class CaptionViewHolder extends RecyclerView.ViewHolder {
        TopicBean topic;
        RoundRectImageView iconView;
        RoundRectTextView tipView;

        public CaptionViewHolder(View itemView) {
            super(itemView);
            this.iconView = itemView.findViewById(R.id.iv_icon);
            this.tipView = itemView.findViewById(R.id.tv_item_tip);
            // Set once when the holder is created, since it does not depend on the item.
            this.iconView.setBackgroundColor(CaptionThisAdapter.this.context.getResources().getColor(R.color.bg_color_caption_item));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // topic stays null until the first bind, so a tap before then does nothing.
                    if (topic != null) {
                        VideoPageHelper.openTopicPage(CaptionThisAdapter.this.context, "biu.home.tab2.clips", topic, "");
                    }
                }
            });
        }
    }
}
