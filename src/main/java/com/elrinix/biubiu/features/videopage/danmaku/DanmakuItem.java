/*
 * Describes one emoji danmaku: the name resolves to a drawable called emoji_<name> in the app
 * package, repeatCount copies are drawn side by side, and DanmakuView fills in the lane and timing
 * fields once it places the item.
 */
package com.elrinix.biubiu.features.videopage.danmaku;

import android.content.res.Resources;

import com.elrinix.biubiu.base.AppGlobals;

public final class DanmakuItem {
    int drawableId;
    int repeatCount;
    private String emojiName;
    int duration;
    int lane;
    long pauseTime;
    int sortKey;
    long startTime;

    public DanmakuItem(final String name, final int repeatCount) {
        this(name, repeatCount, 0);
    }

    public DanmakuItem(final String name, final int repeatCount, final int sortKey) {
        this.repeatCount = repeatCount;
        this.emojiName = name;
        this.sortKey = sortKey;
        // getIdentifier returns 0 when no such drawable exists, and addDanmaku then drops the
        // item.
        this.drawableId = getEmojiResId(emojiName);
    }

    public static int getEmojiResId(final String emoji) {
        String resId = "emoji_" + emoji;
        Resources res = AppGlobals.getResources();
        return res.getIdentifier(resId, "drawable", AppGlobals.getPackageName());
    }
}
