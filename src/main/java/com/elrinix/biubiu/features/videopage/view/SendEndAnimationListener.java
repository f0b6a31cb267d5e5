/*
 * Closes out an emoji send when a session's animation ends, acting only if that session is still
 * the manager's current one. It hands a copy of the counts to the listener and clears them. A
 * second later it clears the current session and sending flag and tells the listener to dismiss
 * the webp, unless a newer session has started in the meantime.
 */
package com.elrinix.biubiu.features.videopage.view;

import android.animation.Animator;

import com.elrinix.biubiu.base.uisupport.interpolator.AnimationEndListener;
import com.elrinix.common.util.thread.ThreadUtil;

import java.util.HashMap;

public final class SendEndAnimationListener extends AnimationEndListener {
    final CardSendEmojiManager manager;
    final CardSendEmojiManager.EmojiSession session;

    public SendEndAnimationListener(CardSendEmojiManager manager, CardSendEmojiManager.EmojiSession session) {
        this.manager = manager;
        this.session = session;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if (manager.currentSession == session) {
            if (manager.listener != null) {
                manager.listener.onSendDone(new HashMap<>(manager.emojiCounts));
                // Counts are cleared only when a listener exists; without one they keep adding up
                // across sends.
                manager.emojiCounts.clear();
            }
            ThreadUtil.postDelayed(2, new Runnable() {
                @Override
                public void run() {
                    // Checked again because a new session may become current during the 1 s delay,
                    // and its state must not be reset.
                    if (manager.currentSession == session) {
                        manager.currentSession = null;
                        manager.sending = false;
                        if (manager.listener != null) {
                            manager.listener.onDissmissWebp();
                        }

                    }
                }
            }, 1000);
        }
    }
}
