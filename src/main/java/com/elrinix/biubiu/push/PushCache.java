/*
 * Stores one JSON card file per message id under the app cache's "push" folder; CacheWriteCallback
 * writes it and readCache reads it back. For id "42" the path is <cacheDir>/push/cache_42.
 */
package com.elrinix.biubiu.push;

import com.elrinix.biubiu.features.base.card.bean.CardBean;
import com.elrinix.common.util.file.FileUtil;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.os.AppContext;
import com.elrinix.xlib.json.JsonUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * @ClassName: PushCache
 */
public final class PushCache {

    static String getPushCacheDir() {
        return AppContext.getContext().getCacheDir() + File.separator + "push"
                + File.separator;
    }

    static String getCacheFileName(String msgId) {
        return "cache_" + msgId;
    }

    private static String getCachePath(String msgId) {
        return getPushCacheDir() + getCacheFileName(msgId);
    }

    public static void deleteCache(String msgId) {
        FileUtil.delete(getCachePath(msgId));
    }

    /**
     * A one-shot read: the file is deleted right after reading, whether or not it parses, so a
     * second call for the same id returns null. Null is also returned for an empty id or for empty
     * or unreadable data.
     */
    public static CardBean readCache(String msgId) {
        if (StringUtil.isEmpty(msgId)) {
            return null;
        }
        String filepath = getCachePath(msgId);
        if (StringUtil.isEmpty(filepath)) {
            return null;
        }
        byte[] data = FileUtil.read(filepath);
        deleteCache(msgId);
        String jsonString = null;
        if (data != null) {
            try {
                jsonString = new String(data, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (StringUtil.isEmpty(jsonString)) {
            return null;
        }
        return JsonUtils.fromJson(jsonString, CardBean.class);
    }

}
