/*
 * Renders one video preview card in a list. onBind loads the preview picture and the creator
 * avatar, shows an optional corner mark, fills the play and like counts, and wires the click that
 * opens a video page. The counts stay live through an observer on InteractCentre's per-item
 * LiveData. That observer is removed before a rebind, on recycle and on detach, and added again on
 * attach, so the card follows only its current item. A loading animation runs until the preview
 * image reports success. The observer and the image listener reach the card only through a
 * WeakReference, so they do nothing once the card is collected.
 */
package com.elrinix.biubiu.features.challenge_detal.a;

import android.arch.lifecycle.Observer;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.image.ImageHelper;
import com.elrinix.biubiu.base.util.CountFormatter;
import com.elrinix.biubiu.features.base.card.CardDataSourceType;
import com.elrinix.biubiu.features.base.card.bean.InteractBean;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.features.base.card.view.BaseCardView;
import com.elrinix.biubiu.features.base.card.view.ICardViewHolder;
import com.elrinix.biubiu.features.base.centre.interact.InteractCentre;
import com.elrinix.biubiu.features.base.centre.interact.InteractDataEntity;
import com.elrinix.biubiu.features.post.helper.PostHelper;
import com.elrinix.biubiu.features.videopage.VideoPageHelper;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.xlib.image.IImageLoaderListener;

import java.lang.ref.WeakReference;

public class VideoPreviewCard extends BaseCardView {
    /**
     * Item currently shown. onBind reads the old value to unregister from that item's LiveData
     * before replacing it, and the lifecycle callbacks use it to find the LiveData to add to or
     * remove from.
     */
    private CardEntity cardEntity;
    /**
     * Taken lazily from the loading view's background on the first bind. It stays null if that
     * background is not an AnimationDrawable, and every use checks for null.
     */
    private AnimationDrawable loadingAnimation;
    /**
     * One observer instance per card, so the exact object added to a LiveData can later be removed
     * from it.
     */
    private InteractObserver interactObserver = new InteractObserver(this);
    /**
     * Stops the loading animation once the preview image has loaded.
     */
    private IImageLoaderListener imageListener = new ImageLoadListener(this);

    @Override
    public int getCardType() {
        return 4;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.card_video_preview_details;
    }

    @Override
    protected final boolean useRoundRectStyle() {
        return true;
    }

    @Override
    public void onBind(CardEntity entity, ICardViewHolder holder) {
        // Unregister from the previous item's LiveData first. Otherwise a reused card would keep
        // receiving counts for the item it showed before.
        if (this.cardEntity != null) {
            InteractCentre.getInstance().getLiveData(this.cardEntity.getItemId()).removeObserver(interactObserver);
        }
        this.cardEntity = entity;
        ImageView videoPreviewPic = getView().findViewById(R.id.video_pic);
        ImageView avatarPic = getView().findViewById(R.id.avatar);
        TextView anchor = getView().findViewById(R.id.video_anchor);
        if (loadingAnimation == null) {
            Drawable drawable = getView().findViewById(R.id.video_card_loading_layout).findViewById(R.id.loading_anim).getBackground();
            if (drawable instanceof AnimationDrawable) {
                loadingAnimation = (AnimationDrawable) drawable;
            }
        }
        // The success listener stops the animation after each load, so it is started again on
        // every bind. An animation that is already running is left alone.
        if (loadingAnimation != null && !loadingAnimation.isRunning()) {
            loadingAnimation.start();
        }
        // With no corner mark the text is hidden with INVISIBLE rather than GONE, so it keeps its
        // space in the layout.
        if (TextUtils.isEmpty(entity.getCardBean().getCornerMark())) {
            anchor.setVisibility(View.INVISIBLE);
        } else {
            anchor.setText(entity.getCardBean().getCornerMark());
            anchor.setVisibility(View.VISIBLE);
        }

        String picUrl = PostHelper.getPreviewOrThumbUrl(cardEntity.getCardBean());
        // A null URL is replaced by an empty string before the request is made.
        ImageHelper.newRequest(null == picUrl ? "" : picUrl).into(videoPreviewPic, imageListener);
        Drawable defaultDrawable = context.getResources().getDrawable(R.drawable.icon_avatar_default);
        // Without creator info the request gets an empty URL, so the default avatar, used as both
        // placeholder and error image, is what shows. The avatar is cropped to a circle.
        ImageHelper.newRequest(entity.getCardBean().getCpInfo() == null ? "" : entity.getCardBean().getCpInfo().getAvatarUrl()).placeholder(defaultDrawable)
                .error(defaultDrawable).circle().into(avatarPic, null);

        // Counts are filled from the bean right away. observeForever then delivers later changes
        // for this item id, and each change overwrites these values.
        updateInteractInfo(entity.getCardBean().getInteract());
        InteractCentre.getInstance().getLiveData(cardEntity.getItemId()).observeForever(interactObserver);

        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Topic-detail cards open a grouped video page with an spm key built from the
                // holder position; for example, position 3 gives biu.topics.list.list_3. Cards
                // from any other source open the challenge video page for the related id.
                if (StringUtil.isEqual(cardEntity.getSourceType(), CardDataSourceType.TOPIC_DETAILS.key)) {
                    String spmKey = "biu.topics.list.list_" + holder.getPosition();
                    VideoPageHelper.openVideoPageByGroup(spmKey, CardDataSourceType.TOPIC_DETAILS, cardEntity.getGroupId(), cardEntity.getItemId());
                } else {
                    VideoPageHelper.openChallengeVideoPage(getSpmKey(), cardEntity.getCardBean().getRelated().getId(), null, cardEntity.getItemId());
                }
            }
        });
    }

    /**
     * Shows either the bean's label or the interaction counts, never both, because a non-empty
     * label hides the whole interact container. Otherwise a play or like count of zero or less
     * hides its icon and text. Either zero branch clears hasPlay, so the gap view shows only when
     * both counts are positive. For example, 1200 plays and 0 likes show only the play pair and
     * hide the gap.
     */
    private void updateInteractInfo(InteractBean interact) {
        TextView tvLabel = getView().findViewById(R.id.tv_label);
        if (cardEntity != null && cardEntity.getCardBean() != null
                && StringUtil.isNotEmpty(cardEntity.getCardBean().label)) {
            tvLabel.setText(cardEntity.getCardBean().label);
            tvLabel.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.interact_container).setVisibility(View.GONE);
        } else {
            tvLabel.setVisibility(View.GONE);
            getView().findViewById(R.id.interact_container).setVisibility(View.VISIBLE);

            boolean hasPlay = true;
            if (interact.getPlayCount() <= 0) {
                getView().findViewById(R.id.icon_play).setVisibility(View.GONE);
                TextView txtPlay = getView().findViewById(R.id.txt_play_cnt);
                txtPlay.setVisibility(View.GONE);
                hasPlay = false;
            } else {
                getView().findViewById(R.id.icon_play).setVisibility(View.VISIBLE);
                TextView txtPlay = getView().findViewById(R.id.txt_play_cnt);
                txtPlay.setVisibility(View.VISIBLE);
                txtPlay.setText(CountFormatter.format(interact.getPlayCount()));
            }

            if (interact.getVoteTotalCount() <= 0) {
                getView().findViewById(R.id.icon_like).setVisibility(View.GONE);
                TextView txtLike = getView().findViewById(R.id.txt_like_cnt);
                txtLike.setVisibility(View.GONE);
                hasPlay = false;
            } else {
                getView().findViewById(R.id.icon_like).setVisibility(View.VISIBLE);
                TextView txtLike = getView().findViewById(R.id.txt_like_cnt);
                txtLike.setVisibility(View.VISIBLE);
                txtLike.setText(CountFormatter.format(interact.getVoteTotalCount()));
            }

            View gap = getView().findViewById(R.id.icon_gap);
            gap.setVisibility(hasPlay ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Recycling ends the card's tie to its item, so the observer is removed here. onBind adds it
     * again for the next entity.
     */
    @Override
    public void onViewRecycled(ICardViewHolder holder) {
        InteractCentre.getInstance().getLiveData(cardEntity.getItemId()).removeObserver(interactObserver);
    }

    @Override
    public void onViewAttachedToWindow() {
        super.onViewAttachedToWindow();
        // A card that comes back from the list's cache is not bound again, so the observer that
        // the detach removed is added back here.
        if (cardEntity != null) {
            InteractCentre.getInstance().getLiveData(cardEntity.getItemId()).observeForever(interactObserver);
        }
    }

    @Override
    public void onViewDetachedFromWindow() {
        super.onViewDetachedFromWindow();
        // Pairs with the add in onViewAttachedToWindow, so a card that is off screen gets no count
        // updates.
        InteractCentre.getInstance().getLiveData(cardEntity.getItemId()).removeObserver(interactObserver);
    }

    /**
     * Pushes changes from InteractCentre into the card's counts. It ignores null data and data
     * without an interact bean, and does nothing once the card has been collected.
     */
    private final static class InteractObserver implements Observer {
        private WeakReference<VideoPreviewCard> cardRef;

        private InteractObserver(VideoPreviewCard card) {
            this.cardRef = new WeakReference<>(card);
        }

        @Override
        public final void onChanged(@Nullable Object data) {
            InteractDataEntity interactDataEntity = (InteractDataEntity) data;
            VideoPreviewCard card = cardRef.get();
            if (card == null) {
                return;
            }

            if (interactDataEntity != null && interactDataEntity.getInteractBean() != null) {
                card.updateInteractInfo(interactDataEntity.getInteractBean());
            }
        }
    }

    /**
     * Only success is acted on, by stopping the card's loading animation. A failed load leaves the
     * animation running.
     */
    private final static class ImageLoadListener implements IImageLoaderListener {
        private WeakReference<VideoPreviewCard> cardRef;

        private ImageLoadListener(VideoPreviewCard card) {
            this.cardRef = new WeakReference<>(card);
        }

        @Override
        public final boolean onImageLoadSuccessed(Drawable drawable, Bitmap bitmap) {
            if (cardRef.get() != null) {
                VideoPreviewCard card = cardRef.get();
                if (card.loadingAnimation != null) {
                    card.loadingAnimation.stop();
                }
            }

            return false;
        }

        @Override
        public final void onImageLoadFailed(String imageUrl) {
        }
    }
}
