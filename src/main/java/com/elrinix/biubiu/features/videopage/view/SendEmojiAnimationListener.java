/*
 * Finishes an emoji-send animation for one holder, acting only if the holder is still the
 * manager's active one when the animation ends. It then hands the pending emojis to the manager's
 * listener. After 1000ms it adds a danmaku on the page, clears the manager's active and sending
 * state, and asks the listener to dismiss the webp animation.
 */
package com.elrinix.biubiu.features.videopage.view;

import android.animation.Animator;

import com.elrinix.biubiu.base.uisupport.interpolator.AnimationEndListener;
import com.elrinix.common.util.thread.ThreadUtil;

import java.util.HashMap;

final class SendEmojiAnimationListener extends AnimationEndListener {
    final VideoPagSendEmojiManager manager;
    final VideoPagSendEmojiManager.EmojiAnimHolder holder;
    final NewVideoPageItemView itemView;
    final boolean showDanmaku;

    SendEmojiAnimationListener(
            VideoPagSendEmojiManager manager,
            VideoPagSendEmojiManager.EmojiAnimHolder holder,
            NewVideoPageItemView itemView,
            boolean showDanmaku) {
        this.manager = manager;
        this.holder = holder;
        this.itemView = itemView;
        this.showDanmaku = showDanmaku;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // When the holder is no longer active, the animation's end does nothing.
        if (manager.activeHolder == holder) {
            // 传出待发送 emoji 的副本，随后清空
            if (manager.listener != null) {
                // A copy is passed so the listener keeps its map after pendingEmojis is cleared;
                // with no listener, the pending emojis are kept.
                manager.listener.onSendDone(new HashMap<>(manager.pendingEmojis));
                manager.pendingEmojis.clear();
            }
            ThreadUtil.postDelayed(2,
                    new Runnable() {
                        @Override
                        public void run() {
                            // 延迟 1000ms 后收尾
                            if (manager.activeHolder == holder) {
                                // 最后生成弹幕
                                if (itemView == manager.contentLayout.getCurrentPageView() && showDanmaku) {
                                    itemView.addDanmaku(holder.emojiName, 1);
                                }

                                manager.activeHolder = null;
                                manager.sending = false;

                                // 销毁 webp 动图
                                if (manager.listener != null) {
                                    manager.listener.onDissmissWebp();
                                }
                            }
                        }
                    },
                    1000);
        }
    }
}
