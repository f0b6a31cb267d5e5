/*
 * Callback that receives the emoji image selected when a send fires.
 */
package com.elrinix.biubiu.features.videopage.view.emoji;

import android.widget.ImageView;

/**
 * 视频界面--发送表情回调
 */
public interface ISendEmojiCallback {
    void onSend(ImageView emojiView);
}
