/*
 * Loads CMS images for a category and tab as downscaled bitmaps, through one shared instance and a
 * small soft-reference cache keyed by absolute file path. loadBitmap first checks the cache and
 * drops entries whose bitmap was cleared or recycled. Otherwise it decodes, on the caller's thread
 * when that is a background thread, or on a worker with the result posted back when called from
 * the main thread. decodeBitmap samples the image down to limits taken from the screen width and
 * caches the result only when asked.
 */
package com.elrinix.biubiu.cms;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elrinix.common.util.device.DisplayUtil;
import com.elrinix.common.util.other.AssertUtil;
import com.elrinix.common.util.thread.ThreadUtil;
import com.elrinix.xlib.cms.CmsResult;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;

public final class CMSBitmapHelper {
    /**
     * Insertion-ordered and capped at MAX_CACHE entries; soft references let the system clear
     * bitmaps under memory pressure, so every hit must still be checked.
     */
    private LinkedHashMap<String, SoftReference<Bitmap>> bitmapCache;

    public CMSBitmapHelper() {
        bitmapCache = new LinkedHashMap<>();
    }

    private static final CMSBitmapHelper INSTANCE = new CMSBitmapHelper();

    public static CMSBitmapHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The listener is called once per call, with null when the result has no file for catId and
     * tabKey or when decoding fails.
     */
    public void loadBitmap(CmsResult cmsResult, int catId, String tabKey,
                           IGetBitmapListener listener) {
        if (cmsResult == null) {
            AssertUtil.check(false, "cmsItems is null");
            listener.onGetDone(null);
            return;
        }
        File file = cmsResult.getFile(catId, tabKey);
        if (file == null) {
            listener.onGetDone(null);
            return;
        }
        String key = file.getAbsolutePath();
        SoftReference<Bitmap> bitmapSoftReference = bitmapCache.get(key);
        if (bitmapSoftReference != null) {
            Bitmap bitmap = bitmapSoftReference.get();
            if (bitmap == null || bitmap.isRecycled()) {
                //removed by system, but did not remove it by me.
                removeCache(key);
            } else {
                listener.onGetDone(bitmap);
                return;
            }
        }
        // Off the main thread the decode runs synchronously and the listener fires on the caller's
        // thread; on the main thread decoding is moved to a worker so it cannot block the UI.
        if (!ThreadUtil.isMainThread()) {
            Bitmap bitmap = decodeBitmap(file, true);
            listener.onGetDone(bitmap);
        } else {
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = decodeBitmap(file, true);
                    ThreadUtil.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onGetDone(bitmap);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns the same path that loadBitmap uses as its cache key, or null when the result or its
     * file is missing.
     */
    public static String getFilePath(CmsResult cmsResult, int catId, String tabKey) {
        String key = null;
        if (cmsResult != null) {
            File file = cmsResult.getFile(catId, tabKey);
            if (file != null) {
                key = file.getAbsolutePath();
            }
        }
        return key;
    }

    private static final int MAX_CACHE = 8;

    /**
     * When full, removes the first key, which is the oldest inserted because get does not reorder
     * this map; a ninth put evicts the first of eight.
     */
    private synchronized void putCache(final String key, final Bitmap bitmap) {
        if (bitmapCache.size() >= MAX_CACHE) {
            String firstKey = bitmapCache.keySet().iterator().next();
            bitmapCache.remove(firstKey);
        }
        SoftReference<Bitmap> reference = new SoftReference<Bitmap>(bitmap);
        bitmapCache.put(key, reference);
    }

    public synchronized void removeCache(final String key) {
        bitmapCache.remove(key);
    }

    public Bitmap decodeBitmap(File file) {
        return decodeBitmap(file, false);
    }

    public Bitmap decodeBitmap(File file, boolean needCache) {
        if (file != null) {
            final String key = file.getAbsolutePath();
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size and allocates no pixels.
            options.inJustDecodeBounds = true;
            options.inSampleSize = 1;
            BitmapFactory.decodeFile(key, options);
            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;

            // Both limits come from the screen width; with a width of 1080, maxWidth is 864 and
            // maxHeight is 432.
            int maxWidth = (int) (DisplayUtil.getScreenWidth() * 0.8);
            int maxHeight = (int) (DisplayUtil.getScreenWidth() * 0.4);

            // Halves the size until both sides fit, doubling the sample size each time; a
            // 2000x1000 image becomes 1000x500 at 2, then 500x250 at 4.
            while (imageWidth > maxWidth || imageHeight > maxHeight) {
                options.inSampleSize *= 2;
                imageWidth /= 2;
                imageHeight /= 2;
            }

            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(key, options);
            if (bitmap != null && needCache) {
                putCache(key, bitmap);
            }
            return bitmap;
        }
        return null;
    }

    public interface IGetBitmapListener {
        void onGetDone(Bitmap bitmap);
    }
}
