/*
 * Static helpers for posts. One builds a random post id; the others choose which media path of a
 * card's video to show, falling back past empty fields.
 */
package com.elrinix.biubiu.features.post.helper;

import android.text.TextUtils;

import com.elrinix.biubiu.features.base.card.bean.CardBean;
import com.elrinix.common.util.hash.HashUtil;
import com.elrinix.common.util.random.RandomUtil;

import java.util.UUID;

public final class PostHelper {

    /**
     * 生成 PostId 逻辑：
     * "post_" + 随机数 + "_" + hash(UUID + 当前本地时间戳)
     *
     * @return PostId
     */
    public static String generatePostId() {
        // Joins a random int drawn with bounds 1 and 1000 to a hash of a fresh random UUID plus
        // the current epoch milliseconds. Two calls in the same millisecond still differ through
        // the UUID.
        return "post_" + RandomUtil.nextInt(1, 1000) + "_" + HashUtil.hash(UUID.randomUUID().toString() + System.currentTimeMillis());
    }

    /**
     * 获取 CardBean 中对应视频的 ThumbUrl 或 LocalPath
     */
    public static String getThumbOrLocalUrl(CardBean bean) {
        if (bean != null && bean.getVideo() != null) {
            return !TextUtils.isEmpty(bean.getVideo().getThumbUrl())
                    ? bean.getVideo().getThumbUrl()
                    : bean.getVideo().getLocalPath();
        }
        // No bean or no video gives an empty string here, whereas getPreviewOrThumbUrl returns
        // null in the same case.
        return "";
    }

    /**
     * 获取 CardBean 中对应视频的 PreviewUrl 或 ThumbUrl 或 LocalPath
     */
    public static String getPreviewOrThumbUrl(CardBean bean) {
        if (bean != null && bean.getVideo() != null) {
            // Checks preview, then thumb. The local path is returned as the last fallback even
            // when it is itself empty or null.
            return !TextUtils.isEmpty(bean.getVideo().getPreviewUrl())
                    ? bean.getVideo().getPreviewUrl()
                    : (!TextUtils.isEmpty(bean.getVideo().getThumbUrl()) ? bean.getVideo().getThumbUrl() : bean.getVideo().getLocalPath());
        }
        return null;
    }
}
