/*
 * Holds the state the emoji-send animation listeners share: the active holder, the pending emojis,
 * the content layout that hosts temporary views, a sound pool and the result listener. Each
 * EmojiAnimHolder is an inner instance, so its temporary view is built with the layout's context
 * and the listeners reach the manager through getManager.
 */
package com.elrinix.biubiu.features.videopage.view;

import android.animation.AnimatorSet;
import android.media.AudioManager;
import android.media.SoundPool;
import android.widget.ImageView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.AppGlobals;

import java.util.HashMap;

public final class VideoPagSendEmojiManager {

    /**
     * Only this holder's animation end triggers the send hand-off; other holders only remove their
     * views.
     */
    EmojiAnimHolder activeHolder;
    HashMap<String, Integer> pendingEmojis = new HashMap<>();
    VideoPageContentLayout contentLayout;
    /**
     * Plays at most one stream at a time.
     */
    SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
    ISendEmojiesListener listener;
    boolean sending;

    public VideoPagSendEmojiManager(VideoPageContentLayout layout) {
        soundPool.load(AppGlobals.getContext(), R.raw.biu1_035, 1);
        contentLayout = layout;
    }

    public interface ISendEmojiesListener {

        /**
         * emoji 动效结束后回调待发送的 emoji
         */
        void onSendDone(HashMap<String, Integer> list);

        void onDissmissWebp();
    }


    final class EmojiAnimHolder {
        ImageView emojiView;                        // 原始发送 View
        ImageView tempView;                         // 临时 View，用来做动画
        AnimatorSet animatorSet;                    // 对应的 AnimatorSet

        // emoji 名称，用于生成弹幕
        String emojiName;

        public EmojiAnimHolder(ImageView view) {
            emojiView = view;
            tempView = new ImageView(contentLayout.getContext());
            animatorSet = new AnimatorSet();
        }

        // 所属的管理器
        VideoPagSendEmojiManager getManager() {
            return VideoPagSendEmojiManager.this;
        }
    }
}
