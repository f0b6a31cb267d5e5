/*
 * Lists a challenge card's items horizontally. Diffing treats items with equal ids as the same
 * item, and treats their contents as unchanged only when the very same object is resubmitted. Each
 * bind sets edge margins, the corner mark, a loading animation that stops once the cover loads,
 * the cover, and an optional avatar. An item click passes the whole current list, cardId and the
 * clicked id to the video page. The owning card view sets sourceTag and cardId before each
 * submitList.
 */
package com.elrinix.biubiu.features.homepage.content.tab_challenge.card;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.recyclerview.extensions.ListAdapter;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.image.ImageHelper;
import com.elrinix.biubiu.base.route.RocketsRouter;
import com.elrinix.biubiu.features.base.card.bean.CardBean;
import com.elrinix.biubiu.features.base.card.view.ICardViewHolder;
import com.elrinix.biubiu.features.post.helper.PostHelper;
import com.elrinix.biubiu.features.videopage.VideoPageHelper;
import com.elrinix.common.util.device.DisplayUtil;
import com.elrinix.common.util.net.URLUtil;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.xlib.image.IImageLoaderListener;

import java.util.ArrayList;
import java.util.List;

final class ChallengeItemAdapter extends ListAdapter<CardBean, RecyclerView.ViewHolder> {
    private static final DiffUtil.ItemCallback<CardBean> ITEM_CALLBACK = new DiffUtil.ItemCallback<CardBean>() {
        @Override
        public final boolean areItemsTheSame(CardBean oldItem, CardBean newItem) {
            return StringUtil.isEqual(oldItem.getId(), newItem.getId());
        }

        @Override
        public final boolean areContentsTheSame(CardBean oldItem, CardBean newItem) {
            // Uses reference equality, so a new object with the same id is rebound even if its
            // fields match.
            return oldItem == newItem;
        }
    };

    public ChallengeItemAdapter() {
        super(ITEM_CALLBACK);
    }

    @Override
    @NonNull
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // The view is inflated from the application context with no parent, so ViewHolder gives it
        // layout params itself.
        LayoutInflater inflater = LayoutInflater.from(AppGlobals.getContext());
        View view = inflater.inflate(R.layout.card_challenge_hor_home_item, null);
        return new ViewHolder(view);
    }

    @Override
    public final int getItemViewType(int position) {
        // There is a single view type.
        return 0;
    }

    String sourceTag;
    String cardId;

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The first item gets a 16dp left margin, the last item a 16dp right margin, and the rest
        // 2dp on each side. With 3 items, position 0 gets 16/2 and position 2 gets 2/16, while a
        // single item gets 16/16.
        int leftMargin = position == 0 ? DisplayUtil.dpToPx(16f) : DisplayUtil.dpToPx(2f);
        int rightMargin = position == getItemCount() - 1 ? DisplayUtil.dpToPx(16f) : DisplayUtil.dpToPx(2f);
        final CardBean bean = getItem(position);
        final ViewHolder itemHolder = (ViewHolder) viewHolder;
        itemHolder.sourceTag = sourceTag;
        // At click time the listener copies every current item, so the video page gets the list as
        // then shown. It also reads the adapter's sourceTag and cardId fields at that moment, not
        // at bind time.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                List<CardBean> datas = new ArrayList<>(getItemCount());
                for (int i = 0; i < getItemCount(); i++) {
                    datas.add(getItem(i));
                }
                VideoPageHelper.openChallengeVideoPage(sourceTag, cardId, datas, bean.getId());
            }
        };

        // New params are made on each bind because the margins depend on the position and the
        // current item count.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = leftMargin;
        layoutParams.rightMargin = rightMargin;

        itemHolder.itemView.setLayoutParams(layoutParams);
        TextView markTextView = (TextView) itemHolder.itemView.findViewById(R.id.txt_mark);
        if (StringUtil.isNotEmpty(bean.getCornerMark())) {
            markTextView.setVisibility(View.VISIBLE);
            markTextView.setText(bean.getCornerMark());
        } else {
            markTextView.setVisibility(View.INVISIBLE);
        }
        // The loading drawable is cached on the holder on first use. If the background is not an
        // AnimationDrawable, the lookup repeats on later binds.
        if (itemHolder.animation == null) {
            View loadingView = itemHolder.itemView.findViewById(R.id.video_card_loading_layout);
            View loadingIconView = loadingView.findViewById(R.id.loading_anim);
            Drawable drawable = loadingIconView.getBackground();
            if (drawable instanceof AnimationDrawable) {
                itemHolder.animation = (AnimationDrawable) drawable;
            }
        }
        // Restarted on each bind because a cover that loaded on an earlier bind stopped it.
        if (itemHolder.animation != null && !itemHolder.animation.isRunning()) {
            itemHolder.animation.start();
        }
        ImageView imageView = (ImageView) itemHolder.itemView.findViewById(R.id.video_pic);
        String coverUrl = PostHelper.getPreviewOrThumbUrl(bean);
        // A null cover URL becomes an empty string. On failure the loading animation keeps
        // running.
        ImageHelper.newRequest(coverUrl == null ? "" : coverUrl).into(imageView, new IImageLoaderListener() {
            @Override
            public final boolean onImageLoadSuccessed(Drawable resource, Bitmap bitmap) {
                if (itemHolder.animation != null) {
                    itemHolder.animation.stop();
                }
                return false;
            }

            @Override
            public final void onImageLoadFailed(String failMsg) {
            }
        });
        itemHolder.itemView.setOnClickListener(listener);

        ImageView avatar = (ImageView) itemHolder.itemView.findViewById(R.id.avatar);
        // The avatar is hidden without creator info. When shown, its click opens a "user" URL with
        // the creator id as uid, using the holder's sourceTag.
        if (bean.getCpInfo() == null) {
            avatar.setVisibility(View.INVISIBLE);
        } else {
            avatar.setVisibility(View.VISIBLE);
            ImageHelper.newRequest(bean.getCpInfo().getAvatarUrl()).circle().into(avatar, null);
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    String url = URLUtil.buildUrl("user", "uid", bean.getCpInfo().getId());
                    RocketsRouter.openUrlFrom(itemHolder.sourceTag, url);
                }
            });
        }
    }

    /**
     * Holds the cached loading animation and a copy of sourceTag for the avatar click.
     */
    static final class ViewHolder extends RecyclerView.ViewHolder implements ICardViewHolder {
        AnimationDrawable animation;
        String sourceTag;

        public ViewHolder(View view) {
            super(view);
            // The item view is inflated without a parent, so it starts with wrap-width,
            // match-height params. onBindViewHolder then replaces them with margined ones.
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT));
        }
    }
}
