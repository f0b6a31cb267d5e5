/*
 * Holds the shared state for sending emoji reactions on a video card. This is a single-stream
 * sound pool loaded with one sound at construction, per-key emoji counts, the current
 * EmojiSession, a sending flag and an optional listener. Each EmojiSession creates a floating
 * ImageView in the container's context and owns an AnimatorSet for it. Its
 * FloatingAnimatorListener forwards every animator event to a wrapped listener and removes the
 * floating view from the container after the animation ends. SendEndAnimationListener reads and
 * resets this state when a send finishes.
 */
package com.elrinix.biubiu.features.videopage.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.common.util.thread.ThreadUtil;
import com.elrinix.common.util.thread.ThreadUtil.ScheduledTask;

import java.util.HashMap;

/**
 * 视频卡片，发送表情的管理类
 */
public final class CardSendEmojiManager {

    /**
     * Allows at most one playing stream at a time on the music stream; the last argument is the
     * sample-rate converter quality.
     */
    public SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);

    /**
     * Counts per emoji key; SendEndAnimationListener hands a copy to onSendDone and then clears
     * it.
     */
    public HashMap<String, Integer> emojiCounts = new HashMap<>();
    public EmojiSession currentSession;
    public boolean sending;
    public ViewGroup container;
    public ISendEmojiesListener listener;

    /**
     * container must be non-null, because each EmojiSession builds its floating view from
     * container's context.
     */
    public CardSendEmojiManager(ViewGroup container) {
        soundPool.load(AppGlobals.getContext(), R.raw.biu1_035, 1);
        this.container = container;
    }

    public interface ISendEmojiesListener {
        public void onDissmissWebp();

        public void onSendDone(HashMap<String, Integer> emojiCounts);
    }

    public final class EmojiSession {
        public ImageView floatingView;
        public ImageView sourceView;
        public AnimatorSet animatorSet;
        public String emojiKey;//保证是同一个表情

        public EmojiSession(ImageView view) {
            sourceView = view;
            floatingView = new ImageView(container.getContext());
            animatorSet = new AnimatorSet();
        }

        public final class FloatingAnimatorListener implements Animator.AnimatorListener {
            /**
             * May be null; each callback checks before forwarding.
             */
            private final Animator.AnimatorListener listener;

            public FloatingAnimatorListener(Animator.AnimatorListener listener) {
                this.listener = listener;
            }

            @Override
            public void onAnimationStart(Animator animator) {
                if (listener != null) {
                    listener.onAnimationStart(animator);
                }

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                long delay = 1000;
                // The session that is still current keeps its floating view for 1 s after the end;
                // one already replaced by a newer session has its view removed at once.
                if (currentSession == EmojiSession.this) {
                    delay = 1000;
                } else {
                    delay = 0;
                }

                ThreadUtil.postDelayed(2, new ScheduledTask() {
                    @Override
                    public void run() {
                        container.removeView(floatingView);
                    }
                }, delay);
                if (listener != null) {
                    listener.onAnimationEnd(animator);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                if (listener != null) {
                    listener.onAnimationCancel(animator);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                if (listener != null) {
                    listener.onAnimationRepeat(animator);
                }

            }
        }

    }

}
