/*
 * A list card that plays a video and shows the author avatar, play count, label and a bottom
 * action bar. onViewCreated finds the views, wires a CardActionBar and prepares a lazily built
 * emoji widget. onBind fills the views and subscribes an observer to the InteractCentre live data
 * of the item id. That subscription is removed on rebind, recycle and detach, and added again on
 * attach. Observer updates go into cardBean and through updateInteract, which skips refreshing
 * while the emoji layout is open. List scroll callbacks come through RocketScrollRelativeLayout
 * and stop or start playback by visibility.
 */
package com.elrinix.biubiu.features.base.card.video;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.image.ImageHelper;
import com.elrinix.biubiu.base.route.RocketsRouter;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.base.util.CountFormatter;
import com.elrinix.biubiu.features.base.card.bean.CardBean;
import com.elrinix.biubiu.features.base.card.bean.InteractBean;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.features.base.card.matcher.TypeDef;
import com.elrinix.biubiu.features.base.card.view.BaseCardView;
import com.elrinix.biubiu.features.base.card.view.ICardViewHolder;
import com.elrinix.biubiu.features.base.centre.interact.InteractCentre;
import com.elrinix.biubiu.features.base.centre.interact.InteractDataEntity;
import com.elrinix.biubiu.features.post.helper.PostHelper;
import com.elrinix.biubiu.features.topic.RocketVideoPlayWidget;
import com.elrinix.biubiu.features.videopage.download.VideoDownloadManager;
import com.elrinix.biubiu.features.videopage.view.CardSendEmojiManager;
import com.elrinix.biubiu.features.videopage.view.VideoPageMenuDialog;
import com.elrinix.biubiu.features.videopage.view.emoji.ISendEmojiCallback;
import com.elrinix.biubiu.features.videopage.view.emoji.SendEmojiWidget;
import com.elrinix.biubiu.framework.widget.AutoFitCardView;
import com.elrinix.biubiu.framework.widget.IScrollProcessor;
import com.elrinix.common.util.device.DisplayUtil;
import com.elrinix.common.util.net.URLUtil;
import com.elrinix.common.util.text.StringUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class PlayableVideoCard extends BaseCardView implements View.OnClickListener, VideoPageMenuDialog.IMenuActionCallback, ISendEmojiCallback, SendEmojiWidget.IEmojiWidgetListener, IScrollProcessor {

    @Override
    protected final int getLayoutId() {
        return R.layout.video_playable_card;
    }

    @Override
    protected final boolean useRoundRectStyle() {
        return true;
    }

    private AutoFitCardView cardContainer;
    private ImageView authorAvatar;
    private RocketVideoPlayWidget videoWidget;

    private TextView playCountView;
    private TextView labelView;

    private CardActionBar cardActionBar;

    private SendEmojiWidget emojiWidget;

    private CardEntity cardEntity;
    private CardBean cardBean;

    /**
     * The observer reaches the card only through a weak reference, so a registration still held by
     * the live data does not keep the card reachable.
     */
    private InteractObserver observer = new InteractObserver(this);

    @Override
    protected final void onViewCreated() {
        super.onViewCreated();
        // A tap anywhere on the card closes the emoji layout if it is open.
        this.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (emojiWidget != null && emojiWidget.isShowLayout()) {
                    emojiWidget.dissmissLayout();
                }
            }
        });

        cardContainer = ((AutoFitCardView)getView().findViewById(R.id.rl_video_main));
        cardContainer.setRoundRectStyle(true);
        authorAvatar = (ImageView) getView().findViewById(R.id.iv_author_avatar);
        videoWidget = (RocketVideoPlayWidget) getView().findViewById(R.id.video_widget);
        videoWidget.setPlayButtonSize(DisplayUtil.dpToPx(50f));
        videoWidget.setLoop(true);
        playCountView = (TextView) getView().findViewById(R.id.tv_play_count);
        labelView = (TextView) getView().findViewById(R.id.tv_label);
        // The spm key is read once here; the action bar's menu dialog and upload tracker use this
        // value.
        cardActionBar = new CardActionBar(getContext());
        cardActionBar.spm = getSpmKey();
        View bottomBar = getView().findViewById(R.id.bottom_bar);
        cardActionBar.bottomBar = bottomBar;
        cardActionBar.emojiButton = bottomBar.findViewById(R.id.biumoji_layout);
        cardActionBar.emojiCountView = (TextView) bottomBar.findViewById(R.id.tv_biumoji_count);
        cardActionBar.menuButton = (ImageView) bottomBar.findViewById(R.id.iv_new_author_menu);
        cardActionBar.emojiButton.setOnClickListener(cardActionBar);
        cardActionBar.menuButton.setOnClickListener(cardActionBar);

        cardActionBar.menuCallback = this;

        // The first emoji tap looks up and sizes the widget; later taps reuse it and only toggle
        // the layout.
        cardActionBar.emojiClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (emojiWidget == null) {
                    emojiWidget = (SendEmojiWidget) getView().findViewById(R.id.sewg_send_emoji);
                    emojiWidget.setSpm(getSpmKey());
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) emojiWidget.getLayoutParams();
                    int emojiMarginLeft =  DisplayUtil.dpToPx(60f);
                    // The widget spans the video plus the bottom bar and is 60dp wider, centred by
                    // a negative half margin. Example: a 900 px video at 3x density gives 60dp =
                    // 180 px, so width 1080 and leftMargin -90.
                    layoutParams.width = videoWidget.getMeasuredWidth() + emojiMarginLeft;
                    layoutParams.height = cardActionBar.bottomBar.getMeasuredHeight() + videoWidget.getMeasuredHeight();
                    layoutParams.leftMargin = -emojiMarginLeft / 2;
                    emojiWidget.setLayoutParams(layoutParams);

                    // The send manager is created once per card and reaches the card through
                    // SendEmojiListener.
                    if (sendEmojiManager == null) {
                        sendEmojiManager = new CardSendEmojiManager(cardContainer);
                        sendEmojiManager.listener = new SendEmojiListener(PlayableVideoCard.this);
                    }
                }
                // Callbacks are set again on every tap, before the layout is toggled.
                emojiWidget.setSendEmojiCallback(PlayableVideoCard.this);
                emojiWidget.setEmojiWidgetListener(PlayableVideoCard.this);
                if (emojiWidget.isShowLayout()) {
                    emojiWidget.dissmissLayout();
                } else {
                    emojiWidget.showLayout();
                }
            }
        };

        authorAvatar.setOnClickListener(this);

        // Scroll callbacks arrive only when the root view is a RocketScrollRelativeLayout.
        if (getView() instanceof RocketScrollRelativeLayout) {
            ((RocketScrollRelativeLayout) getView()).setScrollProcessor(this);
        }
    }

    @Override
    public int getCardType() {
        return TypeDef.CardType.VIDEO_PREVIEW_DETAILS;
    }

    @Override
    public void onBind(CardEntity data, ICardViewHolder holder) {
        // Without an entity or bean the whole bind is skipped and the views keep the previous
        // content.
        if (data != null && data.getCardBean() != null) {
            super.onBind(data, holder);

            // Unsubscribes from the previous item first. Otherwise its live data would keep
            // calling the observer, which writes into whatever cardBean is currently bound.
            if (cardEntity != null) {
                InteractCentre.getInstance().getLiveData(cardEntity.getItemId()).removeObserver(observer);
            }
            cardEntity = data;

            cardBean = cardEntity.getCardBean();

            String videoUrl = PostHelper.getThumbOrLocalUrl(cardEntity.getCardBean());
            // A missing thumb or local URL becomes an empty string before it reaches the widget.
            if (videoUrl == null) {
                videoUrl = "";
            }
            videoWidget.setVideoThumbUrl(videoUrl);
            videoWidget.bindVideoBean(cardBean.getId(), data.getRecoId(), data.getSourceType(), cardEntity, cardBean.getVideo(), true);

            Drawable defaultImg = context.getResources().getDrawable(R.drawable.icon_avatar_default);

            if (data.getCardBean().getCpInfo() != null) {
                ImageHelper.newRequest(data.getCardBean().getCpInfo().getAvatarUrl())
                        .placeholder(defaultImg).error(defaultImg).circle().into(authorAvatar, null);
            } else {
                authorAvatar.setImageDrawable(defaultImg);
            }

            if (cardEntity != null && cardEntity.getCardBean() != null) {
                cardActionBar.cardEntity = cardEntity;
                cardActionBar.cardBean = cardEntity.getCardBean();
                InteractBean interact = cardActionBar.cardBean.getInteract();
                if (interact != null) {
                    cardActionBar.showPlayCount(InteractBean.getVoteTotalCount(interact));
                }
                // Rebinds the upload tracker to this entity so share events from the menu refer to
                // it.
                cardActionBar.uploadTracker.bind(cardActionBar.cardEntity, cardActionBar.context, cardActionBar.spm);
            } else {
                cardActionBar.showPlayCount(0L);
            }

            updateInteract(data.getCardBean().getInteract());

            // observeForever is not tied to a lifecycle, so only the removals on rebind, recycle
            // and detach end this subscription.
            InteractCentre.getInstance().getLiveData(cardEntity.getItemId()).observeForever(observer);
        }
    }

    @Override
    public void onClick(View v) {
        // Opens the author page. The route is "user" with uid, name and item_id added as query
        // parameters, sent with the spm whose last segment is replaced by "list.author", and a
        // click is reported with that same spm.
        if (authorAvatar == v && cardBean != null
                && cardBean.getCpInfo() != null) {
            String authorMsg = URLUtil.appendQueryParam(
                    URLUtil.appendQueryParam(
                            URLUtil.appendQueryParam("user", "uid", cardBean.getCpInfo().getId()),
                            "name", cardBean.getCpInfo().getName()),
                    "item_id", cardEntity.getItemId());
            RocketsRouter.openUrlFrom(StatReporter.replaceLastSegment(getSpmKey(), "list.author"), authorMsg);
            StatReporter.reportWithSpmClick("103", StatReporter.replaceLastSegment(getSpmKey(), "list.author"), null, null);
        }
    }

    private void updateInteract(InteractBean interactBean) {
        // Does nothing while the emoji layout is shown; onDissmiss calls it again to catch up. The
        // label shows only for non-empty text, and the play count is hidden for null data or a
        // count of 0 or less.
        if (emojiWidget == null || !emojiWidget.isShowLayout()) {
            if (cardEntity != null && cardEntity.getCardBean() != null && StringUtil.isNotEmpty(cardEntity.getCardBean().label)) {
                labelView.setText(cardEntity.getCardBean().label);
                labelView.setVisibility(View.VISIBLE);
            } else {
                labelView.setVisibility(View.GONE);
            }

            if (interactBean == null || interactBean.getPlayCount() <= 0) {
                playCountView.setVisibility(View.GONE);
            } else {
                playCountView.setVisibility(View.VISIBLE);
                playCountView.setText(CountFormatter.format(interactBean.getPlayCount()));
            }
            // The action bar count is the vote total, not the play count shown above the video.
            if (interactBean != null) {
                cardActionBar.showPlayCount(InteractBean.getVoteTotalCount(interactBean));
            }
        }
    }

    @Override
    public void onViewRecycled(ICardViewHolder holder) {
        // Recycling only unsubscribes; cardEntity is kept, so a later attach subscribes again to
        // the same item.
        if (cardEntity != null) {
            InteractCentre.getInstance().getLiveData(cardEntity.getItemId()).removeObserver(observer);
        }
    }

    @Override
    public void onViewAttachedToWindow() {
        super.onViewAttachedToWindow();
        // A card that comes back from the list's cache is not bound again, so the observer that
        // the detach removed is added back here.
        if (cardEntity != null) {
            InteractCentre.getInstance().getLiveData(cardEntity.getItemId()).observeForever(observer);
        }
    }

    @Override
    public void onViewDetachedFromWindow() {
        super.onViewDetachedFromWindow();
        if (cardEntity != null) {
            InteractCentre.getInstance().getLiveData(cardEntity.getItemId()).removeObserver(observer);
        }
        if (emojiWidget != null) {
            emojiWidget.dissmissLayout();
        }
        // Detaching closes the emoji layout and releases the player; playback starts again only
        // through onActive.
        videoWidget.release();
    }

    private static final class InteractObserver implements Observer {
        private WeakReference<PlayableVideoCard> viewRef;

        private InteractObserver(PlayableVideoCard view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public final void onChanged(@Nullable Object o) {
            InteractDataEntity interactData = (InteractDataEntity) o;

            PlayableVideoCard view = viewRef.get();
            if (view != null) {
                // Updates with no interact data, or arriving before any bind, are ignored.
                if (interactData == null || interactData.getInteractBean() == null
                        || view.cardBean == null) {
                } else {
                    InteractBean interactBean = interactData.getInteractBean();
                    // Stored in cardBean so that onDissmiss, which reads cardBean.getInteract(),
                    // restores the latest counts.
                    view.cardBean.setInteract(interactBean);
                    view.updateInteract(interactData.getInteractBean());
                }
            }
        }
    }

    @Override
    public void onSend(ImageView imageView) {
        sendEmoji(imageView);
    }

    @Override
    public void onShow() {
        // Hides both views while the emoji layout is open; updateInteract leaves them hidden until
        // onDissmiss.
        playCountView.setVisibility(View.GONE);
        labelView.setVisibility(View.GONE);
    }

    @Override
    public void onDissmiss() {
        // Needs a bound cardBean; it is called when the emoji layout closes.
        updateInteract(cardBean.getInteract());
    }

    @Override
    public void onAction(int type) {
        // Code 0 deletes the card through deleteListener and code 2 starts a download; every other
        // code is ignored.
        switch (type) {
            case 0:
                if (cardEntity != null) {
                    deleteListener.onDelete(cardEntity);
                }
                break;
            case 2: {
                CardEntity entity = cardEntity;
                Context ctx = getContext();
                String spm = getSpmKey();
                // Downloads only when the context is an Activity. It reports event 2101 with the
                // item id and the spm whose last segment is replaced by "more.save".
                if (ctx != null && ctx instanceof Activity) {
                    VideoDownloadManager downloadManager = new VideoDownloadManager(ctx, spm);
                    downloadManager.startDownload(entity, false, new DownloadFailToastListener(this));
                    HashMap<String, String> params = new HashMap<>();
                    params.put("spm", StatReporter.replaceLastSegment(spm, "more.save"));
                    params.put("item_id", entity.getItemId());
                    StatReporter.reportEvent("103", "2101", params);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onListScrollStateChange(int scrollState) {
        // Never consumes the scroll state change.
        return false;
    }

    @Override
    public void onListScrolled(int scrollState, int dx) {
        if (videoWidget != null && videoWidget.hasMediaPlayer()) {
            // Resets the player once less than 30 percent is visible, for example at 25, but only
            // when a player exists.
            if (videoWidget.getVisibilityPercent() < 30) {
                videoWidget.reset();
            }
        }
    }

    @Override
    public int getVisibilityPercent() {
        // Reports 0 before the widget exists.
        return videoWidget != null ? videoWidget.getVisibilityPercent() : 0;
    }

    @Override
    public void onActive() {
        // Starts playback only when no player is running, so repeated activation does not restart
        // the video.
        if (videoWidget != null && !videoWidget.hasMediaPlayer()) {
            videoWidget.playVideo();
        }
    }
}
