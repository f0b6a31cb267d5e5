/*
 * Base for card views. onCreateView inflates the layout a subclass names through getLayoutId,
 * applies the round-rect choice to an AutoFitCardView root and then calls onViewCreated, while
 * onBind keeps the bound CardEntity. The position and SPM prefix set by the list combine into the
 * key used for login and stat reporting. sendEmoji is driven by a subclass tap on an emoji button:
 * it checks login, network and card data, then flies an enlarged copy of the emoji over the
 * CardSendEmojiManager container and counts taps per emoji. The nested SendEmojiListener later
 * sends those counts for the bound card or prompts login, and DownloadFailToastListener shows a
 * toast when a video save fails.
 */
package com.elrinix.biubiu.features.base.card.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.image.ImageHelper;
import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.base.sp.SharedPreferenceHelper;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.base.toast.ToastDispatcher;
import com.elrinix.biubiu.base.uisupport.interpolator.EaseOutCubicInterpolator;
import com.elrinix.biubiu.base.uisupport.interpolator.EaseOutExpoInterpolator;
import com.elrinix.biubiu.features.base.card.base.ICardDeleteListener;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.features.base.centre.base.IRemoteCentre;
import com.elrinix.biubiu.features.base.centre.interact.InteractCentre;
import com.elrinix.biubiu.features.base.centre.interact.InteractDataEntity;
import com.elrinix.biubiu.features.videopage.download.VideoDownloadManager;
import com.elrinix.biubiu.features.videopage.view.CardSendEmojiManager;
import com.elrinix.biubiu.features.videopage.view.SendEndAnimationListener;
import com.elrinix.biubiu.framework.widget.AutoFitCardView;
import com.elrinix.biubiu.ugc.utils.LoginRetryHelper;
import com.elrinix.common.util.net.NetworkUtil;

import java.util.HashMap;

/**
 * 卡片基类，抽象类。不同类型的卡片，新建view继承该类。
 */
public abstract class BaseCardView implements ICardView {

    protected ICardDeleteListener deleteListener;
    protected Context context;
    protected View cardView;
    /**
     * Left null by this class; a subclass must assign it, or sendEmoji returns at once.
     */
    protected CardSendEmojiManager sendEmojiManager;
    /**
     * Recycled view pool handed in through setLayoutManager and kept for subclasses.
     */
    protected RecyclerView.RecycledViewPool layoutManager;

    /**
     * List position set through setPosition and appended to the SPM prefix in getSpmKey.
     */
    private int position;

    /**
     * Package-private so the nested SendEmojiListener can read it. It is null until onBind runs,
     * and emoji sending and reporting stop early while it or its card bean is null.
     */
    CardEntity cardEntity;
    private String spmPrefix;

    public final void setLayoutManager(RecyclerView.RecycledViewPool layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public View onCreateView(Context context) {
        this.context = context;
        // Inflated with no parent, so this call attaches the view nowhere. onViewCreated runs only
        // after cardView is assigned, so overrides can find child views through getView.
        cardView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        // Only an AutoFitCardView root takes the round-rect flag; other roots ignore
        // useRoundRectStyle.
        if (cardView instanceof AutoFitCardView) {
            ((AutoFitCardView) cardView).setRoundRectStyle(useRoundRectStyle());
        }
        onViewCreated();
        return cardView;
    }

    @Override
    public void onBind(CardEntity cardEntity, ICardViewHolder viewHolder) { this.cardEntity = cardEntity; }

    protected void onViewCreated() {

    }

    /**
     * Defaults to square corners; InvalidVerCardView returns true.
     */
    protected boolean useRoundRectStyle(){
        return false;
    }

    @Override
    public void onViewAttachedToWindow() {

    }

    @Override
    public void onViewDetachedFromWindow() {

    }

    /**
     * True only when the view exists, it and all its ancestors are visible and attached (isShown),
     * and some part of it lies on screen. Before onCreateView it returns false.
     */
    public final boolean isViewVisible() {
        if (cardView != null) {
            Rect rect = new Rect();
            return cardView.isShown() && (cardView.getGlobalVisibleRect(rect));
        }
        return false;
    }

    protected final Context getContext() {
        return context;
    }

    protected final View getView() {
        return cardView;
    }

    @Override
    public void setSpmPrefix(final String spmPrefix) {

        this.spmPrefix = spmPrefix;
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Plain concatenation: for example, prefix "home.feed." and position 3 give "home.feed.3". If
     * no prefix was set, Java yields "null3".
     */
    protected final String getSpmKey() {
        return spmPrefix + position;
    }

    public final void setDeleteListener(ICardDeleteListener deleteListener) {

        this.deleteListener = deleteListener;
    }

    protected final void sendEmoji(ImageView sourceImage) {

        if (sendEmojiManager == null) {
            // do nohting.
            return;
        }

        // The guest setting defaults to true and is cleared in onDissmissWebp. After that, any tap
        // from a user who is not logged in goes straight to the login prompt.
        boolean isLogined = AccountManager.getInstance().isLogined();
        boolean canSendNoLogin = SharedPreferenceHelper.getSettingHelper(AppGlobals.getContext()).getBoolean(
            "can_show_send_emoji_no_logined", true);

        if (isLogined || canSendNoLogin) {
            // A guest gets one send at a time: while the manager reports sending, extra taps are
            // dropped. Logged-in users are not held back by this flag.
            if (!isLogined && sendEmojiManager.sending) {
                // do nothing
                return;
            }

            if (!NetworkUtil.isConnected()) {
                ToastDispatcher.showShort(AppGlobals.getContext(),
                    context.getResources().getString(R.string.network_no_connection));
                return;
            }

            if (cardEntity == null || cardEntity.getCardBean() == null) {
                // do nothing
                return;
            }

            // 视频生产者给自己发emoji
            if (cardEntity.getCardBean().getCpInfo() != null
                && AccountManager.getInstance().isCurrentAccount(cardEntity.getCardBean().getCpInfo().getId())) {
                // Tapping an emoji on one's own video shows a tip and sends nothing.
                ToastDispatcher.showLong(AppGlobals.getContext(),
                    context.getResources().getString(R.string.video_page_invite_send_emoji_tips));
                return;
            }

            CardSendEmojiManager manager = sendEmojiManager;
            // 没有进行中的动画时，开始新一轮计数
            if (manager.currentSession == null) {
                // Counts are cleared only when no session is current, so taps made while a session
                // is active add to the same batch.
                manager.emojiCounts.clear();
            }
            CardSendEmojiManager.EmojiSession animation = manager.new EmojiSession(sourceImage);
            CardSendEmojiManager.EmojiSession previous = manager.currentSession;
            // The new session becomes current before the old one is cancelled and its floating
            // view removed, so the container holds at most one floating emoji.
            manager.currentSession = animation;
            // 取消上一个emoji动画
            if (previous != null) {
                if (previous.animatorSet.isStarted()) {
                    previous.animatorSet.cancel();
                }
                manager.container.removeView(previous.floatingView);
            }

            // 记录每种emoji的发送次数
            String tag = (String) sourceImage.getTag(R.id.tag_data);
            Integer count = manager.emojiCounts.get(tag);
            // The first tap on an emoji stores 1 and each later tap adds one; for example, three
            // taps on the same emoji within a batch give 3.
            int newCount = count != null ? count.intValue() + 1 : 1;
            manager.emojiCounts.put(tag, newCount);

            SendEndAnimationListener sendFinishCallback = new SendEndAnimationListener(manager, animation);
            int[] sourceLocation = new int[2];
            animation.sourceView.getLocationOnScreen(sourceLocation);
            int[] containerLocation = new int[2];
            manager.container.getLocationOnScreen(containerLocation);
            // The floating view is three times the button's size and is offset up and left by one
            // button size. For a 60x60 button at screen (300, 800), it starts at (240, 740) and is
            // 180x180, so its centre (330, 830) matches the button's centre.
            int startX = sourceLocation[0] - animation.sourceView.getWidth();
            int startY = sourceLocation[1] - animation.sourceView.getHeight();
            int webpWidth = animation.sourceView.getWidth() * 3;
            int webpHeight = animation.sourceView.getHeight() * 3;
            animation.emojiKey = (String) animation.sourceView.getTag(R.id.tag_data);
            animation.floatingView.setTag(R.id.tag_data, animation.emojiKey);
            // The emoji key from the button tag, prefixed with "webp_", names the drawable
            // resource that is looked up in the app package and loaded into the floating view.
            ImageHelper.newResourceRequest(Integer.valueOf(manager.container.getResources()
                .getIdentifier("webp_" + animation.emojiKey, "drawable", AppGlobals.getPackageName())))
                .into(animation.floatingView, null);
            // The layout params give no gravity, so the view sits at the container's top-left and
            // is placed only through its translations.
            manager.container.addView(animation.floatingView, new FrameLayout.LayoutParams(webpWidth, webpHeight));

            // emoji从点击位置飞向容器中上部并放大
            float fromY = startY - containerLocation[1];
            // fromX and fromY turn the screen start point into container coordinates. The target
            // is centred horizontally and one fifth down: in a 1080x1000 container, a 180-pixel
            // view ends at x=450, y=200, using integer division.
            float toY = manager.container.getHeight() * 1 / 5;
            float fromX = startX - containerLocation[0];
            float toX = (manager.container.getWidth() - webpWidth) / 2;
            animation.floatingView.setTranslationX(fromX);
            ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(animation.floatingView, "translationY", fromY, toY);
            ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(animation.floatingView, "translationX", fromX, toX);
            // Scaling from 0.33 about the default centre pivot makes the 3x view begin at about
            // the button's size, right over the button.
            ObjectAnimator webpScaleXAnimator = ObjectAnimator.ofFloat(animation.floatingView, "scaleX", 0.33F, 1.0F);
            ObjectAnimator webpScaleYAnimator = ObjectAnimator.ofFloat(animation.floatingView, "scaleY", 0.33F, 1.0F);
            webpScaleXAnimator.setInterpolator(new EaseOutExpoInterpolator());
            webpScaleXAnimator.setDuration(350L);
            webpScaleYAnimator.setInterpolator(new EaseOutExpoInterpolator());
            webpScaleYAnimator.setDuration(350L);

            // 点击的emoji按钮重新弹出
            ObjectAnimator sourceScaleXAnimator = ObjectAnimator.ofFloat(animation.sourceView, "scaleX", 0.5F, 1.0F);
            ObjectAnimator sourceScaleYAnimator = ObjectAnimator.ofFloat(animation.sourceView, "scaleY", 0.5F, 1.0F);
            ObjectAnimator sourceAlphaAnimator = ObjectAnimator.ofInt(animation.sourceView, "alpha", 0, 255);
            // The button is hidden at once so it stays invisible through the 80 ms start delay,
            // then fades and grows back over 200 ms. The whole set ends with the 350 ms scale
            // animators.
            animation.sourceView.setAlpha(0);
            sourceScaleXAnimator.setInterpolator(new EaseOutCubicInterpolator());
            sourceScaleXAnimator.setStartDelay(80L);
            sourceScaleXAnimator.setDuration(200L);
            sourceScaleYAnimator.setInterpolator(new EaseOutCubicInterpolator());
            sourceScaleYAnimator.setDuration(200L);
            sourceScaleYAnimator.setStartDelay(80L);
            sourceAlphaAnimator.setInterpolator(new EaseOutCubicInterpolator());
            sourceAlphaAnimator.setStartDelay(80L);
            sourceAlphaAnimator.setDuration(200L);
            translationYAnimator.setInterpolator(new EaseOutExpoInterpolator());
            translationYAnimator.setDuration(300L);
            translationXAnimator.setInterpolator(new EaseOutExpoInterpolator());
            translationXAnimator.setDuration(300L);
            animation.animatorSet.playTogether(translationYAnimator, translationXAnimator, webpScaleXAnimator,
                webpScaleYAnimator, sourceScaleXAnimator, sourceScaleYAnimator, sourceAlphaAnimator);
            // The listener is added before start so the end of the set reaches the
            // SendEndAnimationListener built for this session.
            animation.animatorSet.addListener(animation.new FloatingAnimatorListener(sendFinishCallback));
            animation.animatorSet.start();

            // 播放发送音效
            manager.soundPool.play(1, 1.0F, 1.0F, 0, 0, 1.0F);
            // Set only after the animation has started; this is the flag that gates guest taps
            // above.
            manager.sending = true;

        } else {
            showLoginForEmoji();
        }
    }

    protected final void showLoginForEmoji() {
        // The same derived SPM key is passed to login and to the reported stat operation.
        final String spmKey = StatReporter.replaceLastSegment(getSpmKey(), "login_show.biumoji");
        AccountManager.getInstance().login(spmKey, AppGlobals.getContext());
        StatReporter.reportOperation("105", spmKey, null);

    }

    protected abstract int getLayoutId();

    public static final class DownloadFailToastListener implements VideoDownloadManager.OnDownloadListener {
        final BaseCardView cardView;

        public DownloadFailToastListener(BaseCardView baseCardView) { this.cardView = baseCardView; }

        @Override
        public final void onSuccess(final String filePath) {

        }

        @Override
        public final void onFail() {
            // Uses the card's context, so the card must have gone through onCreateView before a
            // failure is reported.
            ToastDispatcher.showShort(cardView.context,
                cardView.context.getString(R.string.biu_video_save_fail_text));
        }
    }

    public static final class SendEmojiListener implements CardSendEmojiManager.ISendEmojiesListener {
        final BaseCardView cardView;

        public SendEmojiListener(BaseCardView baseCardView) { this.cardView = baseCardView; }

        @Override
        public final void onSendDone(HashMap<String, Integer> emojiesMap) {
            if (!AccountManager.getInstance().isLogined()) {
            } else {
                if (cardView.cardEntity == null || cardView.cardEntity.getCardBean() == null) {
                    return;
                }

                // The payload ties the batched per-emoji counts to the card's item id, interact
                // data and reco id.
                InteractDataEntity entity = new InteractDataEntity();
                entity.setId(cardView.cardEntity.getItemId());
                entity.setInteractBean(cardView.cardEntity.getCardBean().getInteract());
                entity.setEmojiCountMap(emojiesMap);
                entity.setRecoId(cardView.cardEntity.getRecoId());
                InteractCentre.getInstance().sendEmoji(entity, new IRemoteCentre.ActionCallback() {
                    @Override
                    public final void onSuccess(Object object) {

                    }

                    @Override
                    public final void onFailed(int errorCode, String message) {
                        // Only failure code 400006 opens the relogin dialog; other failures are
                        // ignored. The cast requires the card context to be an Activity.
                        if (errorCode == 400006) {
                            LoginRetryHelper.showReloginDialog(
                                StatReporter.replaceLastSegment(cardView.getSpmKey(),
                                    "login_show.biumoji"), (Activity) cardView.getContext());
                        }
                    }
                }, StatReporter.replaceLastSegment(cardView.getSpmKey(), "login_show.biumoji"));
            }
        }

        @Override
        public final void onDissmissWebp() {
            // For a guest, the end of the floating animation opens the login prompt and turns off
            // further guest sends.
            if (!AccountManager.getInstance().isLogined()) {
                cardView.showLoginForEmoji();
                SharedPreferenceHelper.getSettingHelper(AppGlobals.getContext()).putBoolean(
                    "can_show_send_emoji_no_logined", false);
            }
        }
    }
}
