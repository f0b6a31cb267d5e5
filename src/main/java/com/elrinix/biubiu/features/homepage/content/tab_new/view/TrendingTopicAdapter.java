package com.elrinix.biubiu.features.homepage.content.tab_new.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.features.base.card.bean.TopicBean;
import com.elrinix.biubiu.features.homepage.content.tab_new.model.TrendingTopicBean;
import com.elrinix.biubiu.features.videopage.VideoPageHelper;

import java.util.List;

/**
 * One chip per trending topic, laid out in wrapping rows. Every chip has view type 0, which
 * FlexLineSpacingDecoration reads to space the rows. A tap opens the topic page.
 */
public final class TrendingTopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    private List<TrendingTopicBean> topics;

    public TrendingTopicAdapter(Context context) {
        this.context = context;
    }

    @Override
    @NonNull
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TopicViewHolder(LayoutInflater.from(this.context).inflate(R.layout.trending_topic_item, parent, false));
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TopicViewHolder viewHolder = (TopicViewHolder) holder;
        TrendingTopicBean bean = this.topics.get(position);
        if (viewHolder.topic == null) {
            viewHolder.topic = new TopicBean();
        }
        viewHolder.topic.id = bean.getId();
        viewHolder.topic.title = bean.getTitle();
        viewHolder.titleView.setText("#" + bean.getTitle());
    }

    @Override
    public final int getItemViewType(int position) {
        return 0;
    }

    @Override
    public final int getItemCount() {
        return this.topics == null ? 0 : this.topics.size();
    }

    /**
     * Keeps the given list itself and refreshes every chip. A null list shows nothing.
     */
    public final void setTrendingTopics(List<TrendingTopicBean> trendingTopics) {
        this.topics = trendingTopics;
        notifyDataSetChanged();
    }

    private final class TopicViewHolder extends RecyclerView.ViewHolder {
        TopicBean topic;
        TextView titleView;

        public TopicViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (topic != null) {
                        VideoPageHelper.openTopicPage(TrendingTopicAdapter.this.context, "biu.home.tab2.trending", topic, "");
                    }
                }
            });
        }
    }
}
