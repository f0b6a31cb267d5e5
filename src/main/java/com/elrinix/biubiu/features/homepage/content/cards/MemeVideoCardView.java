/*
 * Binds a video preview card: the poster image, the author avatar, play and like counts, and, in
 * one case, a topic label that replaces the bottom info. A looping loading animation runs while
 * the poster loads. ImageLoadCallback stops that animation, reports load time and status through
 * StatReporter, and installs the drawable. onViewDetachedFromWindow reports a card that was
 * scrolled away before its poster finished. Counts are bound from the bean and then kept current
 * by InteractObserver, which is registered on InteractCentre's live data for the item and removed
 * on rebind or recycle.
 */
package com.elrinix.biubiu.features.homepage.content.cards;

import android.arch.lifecycle.Observer;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.image.ImageHelper;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.base.uisupport.CircleImageView;
import com.elrinix.biubiu.base.util.CountFormatter;
import com.elrinix.biubiu.features.base.card.CardDataSourceType;
import com.elrinix.biubiu.features.base.card.bean.InteractBean;
import com.elrinix.biubiu.features.base.card.bean.TopicBean;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.features.base.card.view.BaseCardView;
import com.elrinix.biubiu.features.base.card.view.ICardViewHolder;
import com.elrinix.biubiu.features.base.centre.interact.InteractCentre;
import com.elrinix.biubiu.features.base.centre.interact.InteractDataEntity;
import com.elrinix.biubiu.features.post.helper.PostHelper;
import com.elrinix.biubiu.features.videopage.VideoPageHelper;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.net.NetworkUtil;
import com.elrinix.common.util.other.AssertUtil;
import com.elrinix.xlib.image.IImageLoaderListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class MemeVideoCardView extends BaseCardView {
    /**
     * Static, so shared by every card: startPlayback sets it, stopPlayback clears it, and the
     * image callback's return value reads it.
     */
    private static boolean visible = false;
    /**
     * Created once per card and reused across binds, so removeObserver with this same instance
     * detaches the previous item's registration.
     */
    private InteractObserver interactObserver = new InteractObserver(this);
    private IImageLoaderListener imageListener = new ImageLoadCallback(this);
    private CardEntity entity;
    /**
     * Looked up once from the loading view's background and then reused; it stays null if that
     * background is not an AnimationDrawable.
     */
    private AnimationDrawable loadingAnimation;
    /**
     * Assigned in bindInteract; the card click checks its visibility to choose between the video
     * page and the topic page.
     */
    TextView topicView;
    private TopicBean topic;
    /**
     * Outcome of the current poster load: null while loading, "1" after success, "0" after
     * failure.
     */
    private String statusTag;
    /**
     * Time the poster request started; it is zeroed when the load finishes, so the detach check
     * and reportLoadStatus skip loads that have completed.
     */
    private long loadStartTime;

    @Override
    protected final boolean useRoundRectStyle() {
        return true;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.card_video_preview_home;
    }

    @Override
    public int getCardType() {
        return 2;
    }

    @Override
    public void onBind(final CardEntity cardEntity, ICardViewHolder holder) {
        if (cardEntity == null || cardEntity.getCardBean() == null) {
            AssertUtil.check(false, "cardEntity ori cardBean is null");
        }
        // The observer must leave the previous item before entity changes, or this card would
        // receive updates for two items.
        if (entity != null) {
            InteractCentre.getInstance().getLiveData(entity.getItemId()).removeObserver(interactObserver);
        }
        entity = cardEntity;
        topic = VideoPageHelper.findChallengeTopic(entity.getCardBean());
        ImageView videoImg = (ImageView) getView().findViewById(R.id.video_pic);
        CircleImageView avatarImg = (CircleImageView) getView().findViewById(R.id.avatar);

        if (loadingAnimation == null) {
            View loadingLayout = getView().findViewById(R.id.video_card_loading_layout);
            View loadingView = loadingLayout.findViewById(R.id.loading_anim);
            Drawable drawable = loadingView.getBackground();
            if (drawable instanceof AnimationDrawable) {
                loadingAnimation = (AnimationDrawable) drawable;
            }
        }

        // Restarted on every bind; the image callback stops it when the poster loads successfully.
        if (loadingAnimation != null && !loadingAnimation.isRunning()) {
            loadingAnimation.start();
        }

        String posterUrl = PostHelper.getPreviewOrThumbUrl(entity.getCardBean());
        posterUrl = posterUrl == null ? "" : posterUrl;

        // Clears the load bookkeeping so that reports for this bind measure time from now.
        statusTag = null;
        loadStartTime = System.currentTimeMillis();

        // The source type is passed as the module, and imageListener receives the success or
        // failure.
        ImageHelper.newRequest(posterUrl).module(entity.getSourceType()).into(videoImg, imageListener);

        Drawable defaultImg = context.getResources().getDrawable(R.drawable.icon_avatar_default);
        // The default avatar shows both while loading and on error; missing author info gives an
        // empty URL.
        ImageHelper.newRequest(cardEntity.getCardBean().getCpInfo() == null ? "" : cardEntity.getCardBean().getCpInfo().getAvatarUrl()).placeholder(defaultImg).error(defaultImg).into(avatarImg, null);


        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the topic label is visible and a topic exists, the whole card opens the
                // topic page with a fixed spm. Otherwise it opens the video page for the card's
                // group, falling back to HOME_TAB_NEW when the group id maps to no known source
                // type.
                if (topicView == null || topicView.getVisibility() != View.VISIBLE || topic == null) {
                    CardDataSourceType cardType = CardDataSourceType.fromGroupId(cardEntity.getGroupId());
                    AssertUtil.checkNotNull(cardType, null);
                    if (cardType == null) {
                        cardType = CardDataSourceType.HOME_TAB_NEW;
                    }
                    VideoPageHelper.openVideoPageByGroup(getSpmKey(),
                            cardType, "", cardEntity.getItemId());
                } else {
                    VideoPageHelper.openTopicPage(getContext(), "biu.home.tab2.topics", topic,
                            cardEntity.getItemId());
                }
            }
        });

        InteractBean interact = entity.getCardBean().getInteract();
        bindInteract(interact);

        // Registered after the first bind so later changes to this item's interaction data rebind
        // the counts; observeForever is not tied to a lifecycle, so removal happens in onBind and
        // onViewRecycled.
        InteractCentre.getInstance().getLiveData(entity.getItemId()).observeForever(interactObserver);

        getView().findViewById(R.id.tv_topic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topic != null) {
                    VideoPageHelper.openTopicPage(getContext(), getSpmKey(), topic, cardEntity.getItemId());
                }
            }
        });
    }

    /**
     * Turns the shared playback flag on for all cards and starts the poster if its drawable is
     * animatable.
     */
    public final void startPlayback() {
        visible = true;
        Drawable drawable = ((ImageView) getView().findViewById(R.id.video_pic)).getDrawable();
        if (drawable != null && drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }

    public final void stopPlayback() {
        visible = false;
        Drawable drawable = ((ImageView) getView().findViewById(R.id.video_pic)).getDrawable();
        if (drawable != null && drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
    }

    /**
     * Nothing is sent if no entity is bound, the source type is empty, the load has finished
     * (start time 0), or less than 200 ms has passed. For example, a poster that finishes 350 ms
     * after its request sends load_tm 350 and status 1.
     */
    private void reportLoadStatus(String status) {
        if (entity == null) {
            return;
        }
        String sourceModel = entity.getSourceType();
        if (StringUtil.isEmpty(sourceModel)) {
            return;
        }
        if (loadStartTime == 0) {
            return;
        }
        long loadTime = System.currentTimeMillis() - loadStartTime;
        if (loadTime < 200) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("load_tm", String.valueOf(loadTime));
        params.put("module", sourceModel);
        params.put("module_net", NetworkUtil.getNetworkType());
        params.put("status", status);
        StatReporter.reportEvent("image", "vis_vimg_load", params);
    }

    @Override
    public void onViewAttachedToWindow() {
        super.onViewAttachedToWindow();
        Drawable drawable = ((ImageView) getView().findViewById(R.id.video_pic)).getDrawable();
        if (drawable != null && drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }

    @Override
    public void onViewDetachedFromWindow() {
        super.onViewDetachedFromWindow();
        if (statusTag == null && loadStartTime > 0) { // 卡片加载中就即刻滑走的
            // A card detached within 500 ms of starting to load is not reported; past that, "-1"
            // is reported, subject to reportLoadStatus's own checks.
            if (System.currentTimeMillis() - loadStartTime > 500) {
                reportLoadStatus("-1");
            }
        } else {
            // The load has finished, so loadStartTime is already 0 and clearing the status causes
            // no further report.
            statusTag = null;
        }
        Drawable drawable = ((ImageView) getView().findViewById(R.id.video_pic)).getDrawable();
        if (drawable != null && drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
    }

    /**
     * Chooses between the topic label and the count row. The label shows only for an entity from
     * the HOME_TAB_NEW source whose bean label equals "Demo", ignoring case, and that has a topic;
     * in that case the bottom info is hidden and the counts are left as they were.
     */
    private void bindInteract(InteractBean interact) {
        topicView = (TextView) getView().findViewById(R.id.tv_topic);
        if (entity != null
                && StringUtil.isEqual(entity.getSourceType(), CardDataSourceType.HOME_TAB_NEW.key)
                && entity.getCardBean() != null
                && StringUtil.isEqualIgnoreCase(entity.getCardBean().label, "Demo") && topic != null) {
            topicView.setText(topic.title);
            topicView.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.bottom_info_container).setVisibility(View.GONE);
            return;
        } else {
            topicView.setVisibility(View.GONE);
            getView().findViewById(R.id.bottom_info_container).setVisibility(View.VISIBLE);
        }

        // With both counts at zero the container turns INVISIBLE but keeps its space; otherwise
        // each count shows only when it is positive. For example, 12 plays and 0 likes shows the
        // play icon and its count and hides the like parts and the gap.
        if (interact.getPlayCount() > 0 || interact.getVoteTotalCount() > 0) {
            boolean show = true;
            getView().findViewById(R.id.interact_container).setVisibility(View.VISIBLE);

            if (interact.getPlayCount() <= 0) {
                getView().findViewById(R.id.icon_play).setVisibility(View.GONE);
                getView().findViewById(R.id.txt_play_cnt).setVisibility(View.GONE);
                show = false;
            } else {
                getView().findViewById(R.id.icon_play).setVisibility(View.VISIBLE);
                TextView playTv = (TextView) getView().findViewById(R.id.txt_play_cnt);
                playTv.setVisibility(View.VISIBLE);
                playTv.setText(CountFormatter.format(interact.getPlayCount()));
            }
            if (interact.getVoteTotalCount() <= 0) {
                getView().findViewById(R.id.icon_like).setVisibility(View.GONE);
                getView().findViewById(R.id.txt_like_cnt).setVisibility(View.GONE);
                show = false;
            } else {
                getView().findViewById(R.id.icon_like).setVisibility(View.VISIBLE);
                TextView likeTv = (TextView) getView().findViewById(R.id.txt_like_cnt);
                likeTv.setVisibility(View.VISIBLE);
                likeTv.setText(CountFormatter.format(interact.getVoteTotalCount()));
            }

            // The gap appears only when both counts are shown, because either hidden count sets
            // show to false.
            getView().findViewById(R.id.icon_gap).setVisibility(show ? View.VISIBLE : View.GONE);
        } else {
            getView().findViewById(R.id.interact_container).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onViewRecycled(ICardViewHolder holder) {
        // Stops updates for the item this card was showing.
        InteractCentre.getInstance().getLiveData(entity.getItemId()).removeObserver(interactObserver);
    }

    /**
     * Holds the card weakly so a pending image request does not keep it alive; a callback that
     * arrives after the card is collected does nothing.
     */
    private static final class ImageLoadCallback implements IImageLoaderListener {
        private WeakReference<MemeVideoCardView> ownerRef;

        private ImageLoadCallback(MemeVideoCardView owner) {
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public boolean onImageLoadSuccessed(Drawable drawable, Bitmap bitmap) {
            MemeVideoCardView owner = ownerRef.get();
            if (owner == null) {
                return false;
            }

            if (owner.loadingAnimation != null) {
                owner.loadingAnimation.stop();
            }

            // 上报数据
            if (owner.isViewVisible()) {
                // The load is reported only while the card is on screen, but the timing is cleared
                // either way, so no later report repeats it.
                owner.reportLoadStatus("1");
            }
            owner.statusTag = "1";
            owner.loadStartTime = 0;
            if (drawable != null) {
                View v = owner.getView();
                ImageView imageView = (ImageView) v.findViewById(R.id.video_pic);
                imageView.setImageDrawable(drawable);
            }
            // True only when this card is off screen and the shared playback flag is off.
            return !owner.isViewVisible() && !visible;
        }

        @Override
        public void onImageLoadFailed(String errMsg) {
            MemeVideoCardView owner = ownerRef.get();
            if (owner != null) {
                if (owner.isViewVisible()) {
                    owner.reportLoadStatus("0");
                }
                owner.statusTag = "0";
                owner.loadStartTime = 0;
            }
        }
    }

    private static final class InteractObserver implements Observer {
        private WeakReference<MemeVideoCardView> ownerRef;

        private InteractObserver(MemeVideoCardView owner) {
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public final void onChanged(@Nullable Object obj) {
            // An update with no data or no interaction bean is ignored and the current counts
            // stay.
            InteractDataEntity interactData = (InteractDataEntity) obj;
            MemeVideoCardView owner = ownerRef.get();
            if (owner != null) {
                if (interactData != null && interactData.getInteractBean() != null) {
                    owner.bindInteract(interactData.getInteractBean());
                }
            }
        }
    }
}
