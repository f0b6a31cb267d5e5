/*
 * Wraps an optional animator listener for one emoji animation holder and forwards every callback
 * to it. When the animation ends, it also schedules removal of the holder's temporary view from
 * the manager's content layout.
 */
package com.elrinix.biubiu.features.videopage.view;

import android.animation.Animator;

import com.elrinix.common.util.thread.ThreadUtil;

final class EmojiHolderAnimatorListener implements Animator.AnimatorListener {

    /**
     * Holder whose tempView is removed when the animation ends; its manager decides how long the
     * removal waits.
     */
    final VideoPagSendEmojiManager.EmojiAnimHolder holder;
    /**
     * Delegate that may be null; each callback checks before forwarding.
     */
    final Animator.AnimatorListener listener;

    EmojiHolderAnimatorListener(
            VideoPagSendEmojiManager.EmojiAnimHolder holder,
            Animator.AnimatorListener listener) {

        this.holder = holder;
        this.listener = listener;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (listener != null) {
            listener.onAnimationStart(animation);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // 当前正在发送的 emoji 延迟 1000ms 移除临时 View，其余立即移除
        long delay = holder.getManager().activeHolder == holder ? 1000 : 0;
        ThreadUtil.postDelayed(2,
                new ThreadUtil.ScheduledTask() {
                    @Override
                    public void run() {
                        holder.getManager().contentLayout.removeView(holder.tempView);
                    }
                },
                delay);

        if (listener != null) {
            listener.onAnimationEnd(animation);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        if (listener != null) {
            listener.onAnimationCancel(animation);
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        if (listener != null) {
            listener.onAnimationRepeat(animation);
        }
    }
}
