/*
 * Draws emoji danmaku that move right to left across the view, using DanmakuHelper for items and
 * state. Each draw pass places pending items into one of three lanes, advances moving items by
 * elapsed time over their duration, removes finished or undrawable items, and invalidates again
 * while items remain, so the animation runs as a chain of redraws. Pause and resume freeze and
 * shift timestamps rather than break that chain. In-screen and out-of-screen callbacks are posted
 * through ThreadUtil instead of being run inside draw.
 */
package com.elrinix.biubiu.features.videopage.danmaku;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.elrinix.common.util.thread.ThreadUtil;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.random.RandomUtil;
import com.elrinix.xlib.log.Logger;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.List;

public class DanmakuView extends View {
    private DanmakuHelper mDanmakuHelper;

    public DanmakuView(Context context) {
        this(context, null);
    }

    public DanmakuView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mDanmakuHelper = new DanmakuHelper(this);
    }

    public void addDanmakuData(DanmakuItem item) {
        mDanmakuHelper.addDanmaku(item);
    }

    /**
     * A null or empty list leaves the current items in place; otherwise they are replaced, and
     * addDanmaku drops invalid or duplicate entries.
     */
    public void bindDanmakuData(List<DanmakuItem> items) {
        if (!CollectionUtil.isCollectionEmpty(items)) {
            mDanmakuHelper.danmakus.clear();

            Logger.warn("DanmakuHandler", "bindDanmakuData:" + items.size());

            for (int i = 0; i < items.size(); i++) {
                mDanmakuHelper.addDanmaku(items.get(i));
            }
        }
    }

    public void setDanmakuCallback(DanmakuHelper.IDanmakuCallback callback) {
        mDanmakuHelper.callback = callback;
    }

    public void pauseDanmaku() {
        if (mDanmakuHelper.state == DanmakuHelper.State.STARTED) {
            mDanmakuHelper.state = DanmakuHelper.State.PAUSED;

            // 设置停止时间戳
            for (final DanmakuItem item : mDanmakuHelper.danmakus) {
                // Only placed items get a pause stamp; draw then measures their progress up to
                // pauseTime.
                if (item.startTime > 0) {
                    item.pauseTime = System.currentTimeMillis();
                }
            }
        }
    }

    public void resumeDanmaku() {
        if (mDanmakuHelper.state == DanmakuHelper.State.PAUSED) {
            mDanmakuHelper.state = DanmakuHelper.State.STARTED;

            // 重置开始时间
            for (final DanmakuItem item : mDanmakuHelper.danmakus) {
                if (item.pauseTime > 0) {
                    // Shifts the start forward by the paused span so elapsed time is unchanged:
                    // started at 1000, paused at 3000, resumed at 10000 gives startTime 8000,
                    // still 2000 ms in.
                    item.startTime = System.currentTimeMillis() - (item.pauseTime - item.startTime);
                    item.pauseTime = 0;
                }
            }

            mDanmakuHelper.view.invalidate();
        }
    }

    public void stopDanmaku() {
        // The state is not changed here; the next draw finds the list empty and sets IDLE.
        mDanmakuHelper.danmakus.clear();
        mDanmakuHelper.bitmapCache.clear();
    }

    public DanmakuHelper.State getCurrentState() {
        return mDanmakuHelper.state;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        final DanmakuHelper helper = mDanmakuHelper;
        if (CollectionUtil.isCollectionEmpty(helper.danmakus)) {
            helper.state = DanmakuHelper.State.IDLE;
            return;
        }

        long startTime = System.currentTimeMillis();
        if (helper.state == DanmakuHelper.State.IDLE) {
            helper.state = DanmakuHelper.State.STARTED;
        }

        // Rightmost pixel reached in each lane by items drawn so far in this pass; it is rebuilt
        // every pass, so placement only sees items earlier in the list.
        final int[] lanes = new int[3];

        Iterator<DanmakuItem> iter = helper.danmakus.iterator();
        while (iter.hasNext()) {
           final DanmakuItem item = iter.next();
            if (item.drawableId <= 0) {
                iter.remove();
                continue;
            }

            Bitmap bitmap = null;
            // Soft cache first, then a fresh decode that is stored back; an item whose bitmap
            // cannot be decoded is removed.
            SoftReference<Bitmap> mapRef = helper.bitmapCache.get(item.drawableId);
            if (mapRef != null) {
                bitmap = mapRef.get();
            }
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(helper.view.getResources(), item.drawableId);
                helper.bitmapCache.put(item.drawableId, new SoftReference<>(bitmap));
            }

            if (bitmap == null) {
                iter.remove();
                continue;
            }

            // 左右边界
            int displayWidth = helper.view.getWidth();
            int displayRight = 0;
            // A run of repeatCount cells; distance is how far the item travels from entering at
            // the right edge until its right end leaves the left edge.
            int itemWidth = helper.emojiSize * item.repeatCount;
            int distance = itemWidth + displayWidth;
            int lane = 0;

            if (item.startTime == 0) {
                // 新加入，寻找可循环使用的lane
                for (int i = 1; i < 3; i++) {
                    // Picks the lane with the smallest rightmost edge, lower index on ties, so
                    // empty lanes (0) are used first.
                    if (lanes[i] < lanes[lane]) {
                        lane = i;
                    }
                }
                int spacing = DanmakuHelper.laneSpacings[RandomUtil.nextInt(0, DanmakuHelper.laneSpacings.length)];
                // Returning ends the whole pass: this item stays pending with startTime 0 and is
                // tried again on the next frame, which items drawn earlier in this pass have
                // already requested.
                if (lanes[lane] > 0 && (displayWidth < (spacing + lanes[lane]))) { //全屏
                    return;
                }
                item.startTime = startTime;
                item.lane = lane;
                // An item placed during a pause is frozen at its start position; resume then moves
                // its startTime to the resume moment.
                if (helper.state == DanmakuHelper.State.PAUSED) {
                    item.pauseTime = startTime;
                }

                // 确定时长
                if (item.duration <= 0) {
                    // Scales the lane's base time by distance over width so each lane keeps a
                    // fixed speed: width 1080, item 300 px, lane 0 gives 2500 * 1380 / 1080 = 3194
                    // ms.
                    item.duration = DanmakuHelper.laneDurations[(lane % 3)] * distance / displayWidth;
                }
                ThreadUtil.post(2, new ThreadUtil.ScheduledTask() {
                    @Override
                    public void run() {
                        if (helper.callback != null) {
                            helper.callback.danmakuInScreen(item);
                        }
                    }
                });
            } else {
                lane = item.lane;
            }

            // While paused, progress is measured up to the frozen pauseTime, so the item is
            // redrawn in place.
            long timeGone = startTime - item.startTime;
            if (helper.state == DanmakuHelper.State.PAUSED) {
                timeGone = item.pauseTime - item.startTime;
            }
            float time = (float) timeGone / item.duration;
            if (time > 1) {
                time = 1;
            }
            // A finished item is removed but still drawn once more at its end position, fully past
            // the left edge.
            if (time == 1) {
                iter.remove();
                ThreadUtil.post(2, new ThreadUtil.ScheduledTask() {
                    @Override
                    public void run() {
                        if (helper.callback != null) {
                            helper.callback.danmakuOutScreen(item);
                        }
                    }
                });
            }

            float gone = helper.interpolator.getInterpolation(time);

            // With the linear interpolator, gone equals time; the left edge moves from
            // displayWidth at 0 to -itemWidth at 1.
            int dstLeft = (int) (displayWidth - gone * distance);

            // 竖向位置
            int height = helper.view.getHeight();
            int cellHeight = helper.emojiSize;
            // Lane rows start a fifth of the way down and step by one cell: height 1000, cell 150,
            // lane 2 gives top 300 + 200 = 500.
            int bottom = cellHeight * item.lane;
            int top = bottom + height / 5;

            // 偏移并绘制
            Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            for (int i = 0; i < item.repeatCount; i++) {
                Rect dstRect = new Rect(dstLeft, top, dstLeft + cellHeight, top + cellHeight);
                canvas.drawBitmap(bitmap, srcRect, dstRect, helper.paint);
                dstLeft += helper.emojiSize;
            }
            displayRight = dstLeft;

            // Records this item's right end so that later new items in this pass can test the
            // lane's free space.
            if (displayRight > lanes[lane]) {
                lanes[lane] = displayRight;
            }

            // 重绘
            if (!CollectionUtil.isCollectionEmpty(helper.danmakus)) {
                helper.view.invalidate();
            } else {
                helper.state = DanmakuHelper.State.IDLE;
            }
        }
    }
}
