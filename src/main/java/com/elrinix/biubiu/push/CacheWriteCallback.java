/*
 * Receives a successful card response and serializes the card to UTF-8 JSON in the push cache file
 * named after the given key, where PushCache.readCache can later load it. It then asks the video
 * page model to prefetch the card. Failures are ignored.
 */
package com.elrinix.biubiu.push;

import com.elrinix.biubiu.features.base.card.bean.CardBean;
import com.elrinix.biubiu.features.base.centre.base.request.IBizResponseCallback;
import com.elrinix.biubiu.features.videopage.model.VideoPageViewModel;
import com.elrinix.common.util.file.FileUtil;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.xlib.json.JsonUtils;

import java.io.UnsupportedEncodingException;

public final class CacheWriteCallback implements IBizResponseCallback {

    final String cacheName;

    public CacheWriteCallback(String name) {
        cacheName = name;
    }

    @Override
    public final void onSuccess(Object result) {
        // The result must be a CardBean or this cast throws; a null result writes and prefetches
        // nothing.
        CardBean cardBean = (CardBean) result;
        if (null != cardBean) {
            CacheWriteCallback.writeCardCache(cardBean, cacheName);
            VideoPageViewModel.prefetchCard(cardBean);
        }
    }

    public static void writeCardCache(CardBean cardBean, String cacheFileName) {
        // A null card, an empty file name, or JSON that serializes to an empty string writes no
        // file.
        if (cardBean == null || StringUtil.isEmpty(cacheFileName)) {
            return;
        }
        String jsonString = JsonUtils.toJson(cardBean, CardBean.class);
        if (StringUtil.isEmpty(jsonString)) {
            return;
        }
        byte[] data = null;
        try {
            data = jsonString.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        FileUtil.write(PushCache.getPushCacheDir(), PushCache.getCacheFileName(cacheFileName), data);
    }

    @Override
    public final void onFail(final int retCode, final String failMsg) {
    }
}
