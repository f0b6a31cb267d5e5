/*
 * Shows one video from a user's list on the personal details page as a rounded card with a preview
 * image, a featured badge and play and like counts. onBind swaps the observed item and starts a
 * loading animation, which the image listener stops once the picture loads. It also subscribes to
 * InteractCentre, so live counts redraw through bindInteract. The observer and the image listener
 * hold the card through weak references, so a lingering registration does not keep it alive.
 * onViewRecycled relies on the cardEntity set by a successful onBind.
 */
package com.elrinix.biubiu.features.me;

import android.arch.lifecycle.Observer;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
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
import com.elrinix.common.util.other.AssertUtil;
import com.elrinix.xlib.image.IImageLoaderListener;

import java.lang.ref.WeakReference;

/**
 * 个人详情页内容卡片
 */
public class PersonalVideoCard extends BaseCardView {
    private ImageView videoPic, featureIcon;
    private View interactContainer, gapView;
    private ImageView playIcon, likeIcon;
    private TextView playCountText, likeCountText;
    private CardEntity cardEntity;
    private AnimationDrawable loadingAnimation;

    private InteractObserver interactObserver = new InteractObserver(this);
    private IImageLoaderListener imageLoadListener = new ImageLoadListener(this);

    @Override public int getCardType() {
        // Matches the type 3 that MeViewModel's interceptor checks for complete video, author and
        // interaction data.
        return 3;
    }

    @Override protected final int getLayoutId() {
        return R.layout.card_video_preview_personal;
    }

    @Override protected final boolean useRoundRectStyle() {
        return true;
    }

    @Override
    protected final void onViewCreated() {
        videoPic = (ImageView) getView().findViewById(R.id.video_pic);
        featureIcon = (ImageView) getView().findViewById(R.id.icon_features);
        interactContainer = getView().findViewById(R.id.interact_container);
        playIcon = (ImageView) getView().findViewById(R.id.icon_play);
        playCountText = (TextView) getView().findViewById(R.id.txt_play_cnt);
        likeIcon = (ImageView) getView().findViewById(R.id.icon_like);
        likeCountText = (TextView) getView().findViewById(R.id.txt_like_cnt);
        gapView = getView().findViewById(R.id.icon_gap);
    }

    @Override
    public void onBind(final CardEntity entity, final ICardViewHolder holder) {
        if (entity == null || entity.getCardBean() == null) {
            // An entity without a card bean is reported and left unbound, so the views keep
            // whatever the previous bind showed.
            AssertUtil.check(false, "cardEntity is null");
            return;
        }

        // The same observer object is reused across binds, so it must leave the previous item's
        // live data before it follows the new one.
        if (cardEntity != null) {
            InteractCentre.getInstance().getLiveData(cardEntity.getItemId()).removeObserver(interactObserver);
        }
        cardEntity = entity;

        // The AnimationDrawable is looked up once and reused; if the background is not an
        // AnimationDrawable, the field stays null and the start and stop steps are skipped.
        if (loadingAnimation == null) {
            View parent = getView().findViewById(R.id.video_card_loading_layout);
            View loadingView = parent.findViewById(R.id.loading_anim);
            Drawable d = loadingView.getBackground();
            if (d instanceof AnimationDrawable) {
                loadingAnimation = (AnimationDrawable) d;
            }
        }

        if (loadingAnimation != null && !loadingAnimation.isRunning()) {
            loadingAnimation.start();
        }

        String url = PostHelper.getPreviewOrThumbUrl(cardEntity.getCardBean());
        if (url == null) {
            // A null URL becomes an empty string, so ImageHelper always receives a non-null URL.
            url = "";
        }

        ImageHelper.newRequest(url)
                .module(cardEntity.getSourceType())
                .into(videoPic, imageLoadListener);

        // An op_excellent of 1 shows the featured icon; any other value hides it.
        if (cardEntity.getCardBean() != null && cardEntity.getCardBean().op_excellent == 1) {
            // 优质
            featureIcon.setVisibility(View.VISIBLE);
        } else {
            featureIcon.setVisibility(View.GONE);
        }

        bindInteract(entity.getCardBean().getInteract());

        getView().setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The position is read at click time, not bind time, so the tag follows the
                // holder's current position, e.g. "biu.me.list.list_4".
                VideoPageHelper.openVideoPageByGroup(
                        "biu.me.list.list_" + holder.getPosition(),
                        CardDataSourceType.PERSONAL_DETAILS,
                        entity.getGroupId(), entity.getItemId());
            }
        });

        // Live counts for this item update the card until onViewRecycled or the next bind removes the observer.
        InteractCentre.getInstance().getLiveData(cardEntity.getItemId()).observeForever(interactObserver);
    }

    /**
     * interactBean must be non-null; MeViewModel's interceptor drops type 3 cards without one.
     */
    private void bindInteract(InteractBean interactBean) {
        boolean hasInteract = interactBean.getPlayCount() > 0 || interactBean.getVoteTotalCount() > 0;
        // INVISIBLE keeps the container's space when there are no counts, while the individual
        // rows below use GONE.
        interactContainer.setVisibility(hasInteract ? View.VISIBLE : View.INVISIBLE);

        if (!hasInteract) {
            return;
        }
        if (interactBean.getPlayCount() > 0) {
            playIcon.setVisibility(View.VISIBLE);
            playCountText.setVisibility(View.VISIBLE);
            playCountText.setText(CountFormatter.format(interactBean.getPlayCount()));
        } else {
            playIcon.setVisibility(View.GONE);
            playCountText.setVisibility(View.GONE);
        }
        if (interactBean.getVoteTotalCount() > 0) {
            likeIcon.setVisibility(View.VISIBLE);
            likeCountText.setVisibility(View.VISIBLE);
            likeCountText.setText(CountFormatter.format(interactBean.getVoteTotalCount()));
        } else {
            likeIcon.setVisibility(View.GONE);
            likeCountText.setVisibility(View.GONE);
        }
        // The gap appears only when both counts show: a play count of 12 with 0 likes shows the
        // play row and hides both the like row and the gap.
        gapView.setVisibility(interactBean.getPlayCount() > 0 && interactBean.getVoteTotalCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override public void onViewRecycled(ICardViewHolder holder) {
        // Uses the last bound entity, so this assumes onBind completed at least once.
        InteractCentre.getInstance().getLiveData(cardEntity.getItemId()).removeObserver(interactObserver);
    }

    private static final class InteractObserver implements Observer {
        private WeakReference<PersonalVideoCard> owner;

        private InteractObserver(PersonalVideoCard viewHolder) {
            owner = new WeakReference<>(viewHolder);
        }

        @Override public void onChanged(@Nullable Object o) {
            InteractDataEntity entity = (InteractDataEntity) o;
            // Ignores updates once the card has been collected, or when the entity carries no
            // interact data.
            if (owner != null && owner.get() != null) {
                PersonalVideoCard cardVH = owner.get();
                if (entity != null && entity.getInteractBean() != null) {
                    cardVH.bindInteract(entity.getInteractBean());
                }
            }
        }
    }

    private static final class ImageLoadListener implements IImageLoaderListener {
        private WeakReference<PersonalVideoCard> owner;

        private ImageLoadListener(PersonalVideoCard viewHolder) {
            owner = new WeakReference<>(viewHolder);
        }

        @Override
        public boolean onImageLoadSuccessed(Drawable drawable, Bitmap bitmap) {
            if (owner.get() != null) {
                PersonalVideoCard viewHolder = owner.get();
                if (viewHolder.loadingAnimation != null) {
                    // Stops the spinner once the image has arrived.
                    viewHolder.loadingAnimation.stop();
                }
            }
            return false;
        }

        @Override public void onImageLoadFailed(String url) { }
    }
}
