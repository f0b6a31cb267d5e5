/*
 * Feeds a danmaku view from a pool of messages with remaining counts, topping it up each time an
 * item leaves the screen. On every exit it picks a text at random, with odds in proportion to the
 * count left for it. It then sends a weighted random batch of 1 to 6 copies of that text and
 * lowers the count by the batch size. remainingCounts is public and is filled from outside this
 * class; the dispatcher only drains it.
 */
package com.elrinix.biubiu.features.videopage.model;

import com.elrinix.biubiu.features.videopage.danmaku.DanmakuHelper;
import com.elrinix.biubiu.features.videopage.danmaku.DanmakuItem;
import com.elrinix.biubiu.features.videopage.danmaku.DanmakuView;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.random.RandomUtil;
import com.elrinix.common.util.other.AssertUtil;
import com.elrinix.xlib.log.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DanmakuDispatcher implements DanmakuHelper.IDanmakuCallback {
    /**
     * Relative odds for batch sizes 1 to 6, summing to 18, so sizes 2 and 3 each come up 5 times
     * in 18 and sizes 5 and 6 once each.
     */
    private static final int[] WEIGHTS = {3, 5, 5, 3, 1, 1};
    public DanmakuView danmakuView;
    //存储所有消息和还剩余的数量当某个发射完后，再发射
    public LinkedHashMap<String, Long> remainingCounts = new LinkedHashMap<>();


    public DanmakuDispatcher(DanmakuView view) {
        danmakuView = view;
        if (view == null) {
            AssertUtil.fail("danmakuView is null");
        }
    }

    /**
     * 按权重随机取一个位置
     *
     * @return 命中的权重位置，从 1 开始 (1-6)
     */
    public static int pickWeightedIndex() {
        int sum = 0;
        for (int w : WEIGHTS) {
            sum += w;
        }

        // r is drawn from 1 to sum; for example r=9 goes 9-3=6, 6-5=1, 1-5=-4, so index 2 stops
        // the loop and 3 is returned.
        int r = RandomUtil.nextInt(1, sum + 1);

        for (int i = 0; i < WEIGHTS.length; i++) {
            r -= WEIGHTS[i];
            if (r <= 0) {
                return i + 1;
            }
        }
        return 1;

    }

    private long totalRemaining() {
        long sum = 0;
        if (!CollectionUtil.isMapEmpty(remainingCounts)) {
            for (long count : remainingCounts.values()) {
                sum += count;
            }
        }

        return sum;
    }

    @Override
    public final void danmakuInScreen(DanmakuItem danmakuItem) {

    }

    /**
     * 管理队列，让其即将完成的时候进行补充
     */
    @Override
    public final void danmakuOutScreen(DanmakuItem danmakuItem) {
        // Nothing is left to send, so no refill happens; the same total is computed again below
        // for the draw.
        if (totalRemaining() == 0) {
            return;
        }
        Logger.warn("DanmakuHandler", "manage danmakuOutScreen:");
        DanmakuView view = danmakuView;

        //按剩余数量的比例随机命中某个 key
        long target = RandomUtil.nextLong(totalRemaining() + 1);

        String text = null;
        // Subtracts each count in insertion order until target drops to zero or below; with {a:2,
        // b:3} and target 4, this gives 4-2=2, then 2-3=-1, so "b" is picked.
        for (Map.Entry<String, Long> entry : remainingCounts.entrySet()) {
            String key = entry.getKey();
            long val = entry.getValue();
            target -= val;
            if (target <= 0) {
                text = key;
                break;
            }
        }

        if (text == null) {
            text = ""; // 兜底：没有命中任何 key
        }

        // 同一个 key，每次按权重补 1~6 条，不超过剩余数量
        long cnt = remainingCounts.get(text);
        int randomInt = pickWeightedIndex();
        // Caps the batch at what remains, so the count never goes negative; with 2 left and a draw
        // of 5, only 2 are sent and the count becomes 0.
        if (randomInt > remainingCounts.get(text)) {
            randomInt = (int) cnt;
        }
        remainingCounts.put(text, cnt - randomInt);

        view.addDanmakuData(new DanmakuItem(text, randomInt));
    }
}
