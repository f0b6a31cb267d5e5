/*
 * Holds the shared state for the emoji danmaku layer: the pending and moving items, a
 * soft-referenced bitmap cache, the paint, interpolator, callback and play state, all of which
 * DanmakuView reads and writes directly while drawing. addDanmaku filters and orders new items. It
 * wakes the view only when the list was empty, because draw keeps invalidating itself while items
 * remain. The two lane tables drive placement: the spacings bound how closely a new item may
 * follow the last one in a lane, and the durations set how long an item takes to cross.
 */
package com.elrinix.biubiu.features.videopage.danmaku;

import android.animation.TimeInterpolator;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.device.DisplayUtil;
import com.elrinix.xlib.log.Logger;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class DanmakuHelper {

    View view;
    /**
     * Gap choices in pixels; draw picks one at random for each new item and refuses a lane whose
     * rightmost edge plus that gap exceeds the view width.
     */
    static final int[] laneSpacings = {DisplayUtil.dpToPx(180.0F), DisplayUtil.dpToPx(200.0F), DisplayUtil.dpToPx(220.0F)};
    /**
     * Base milliseconds per lane index for crossing exactly one view width; longer items get
     * proportionally longer durations.
     */
    static final int[] laneDurations = {2500, 2300, 2000};
    List<DanmakuItem> danmakus = new ArrayList<>();
    /**
     * Keyed by drawable resource id; the soft references let decoded bitmaps be reclaimed, after
     * which draw decodes them again.
     */
    HashMap<Integer, SoftReference<Bitmap>> bitmapCache;
    TimeInterpolator interpolator;
    Paint paint;
    IDanmakuCallback callback;

    /**
     * Side length of one emoji cell in pixels, also the vertical step between lanes.
     */
    int emojiSize = DisplayUtil.dpToPx(60.0F);
    State state;

    public DanmakuHelper(View container) {
        bitmapCache = new HashMap<>();
        state = State.IDLE;
        view = container;
        interpolator = new LinearInterpolator();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        paint.setDither(true);
    }

    public interface IDanmakuCallback {
        void danmakuInScreen(final DanmakuItem item);

        void danmakuOutScreen(final DanmakuItem item);
    }

    public enum State {
        IDLE,
        PAUSED,
        STARTED,
    }

    public final void addDanmaku(final DanmakuItem item) {
        if (item == null || item.drawableId <= 0) {
            return;
        }

        // Checked before inserting, because only a change from empty to non-empty needs an
        // invalidate to start drawing.
        boolean needStart = CollectionUtil.isCollectionEmpty(danmakus);

        if (danmakus == null) {
            danmakus = new ArrayList<>();
        }

        if (danmakus.contains(item)) {
            // 过滤相同弹幕
            return;
        }
        Logger.debug("DanmakuHandler", "addDanmakuData:");

        // Inserts before the first not-yet-placed item (startTime 0) with a lower sortKey, so
        // pending items run in descending sortKey; e.g. pending keys [5, 3] plus 4 gives [5, 4,
        // 3]. Items already moving are passed over and keep their place.
        int index = -1;
        for (int i = 0; i < danmakus.size(); i++) {
            DanmakuItem tmpItem = danmakus.get(i);
            if ((tmpItem.startTime == 0) && (tmpItem.sortKey < item.sortKey)) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            danmakus.add(index, item);
        } else {
            danmakus.add(item);
        }

        if (needStart) {
            view.invalidate();
        }
    }
}
