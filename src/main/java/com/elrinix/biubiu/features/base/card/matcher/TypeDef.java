/*
 * Constants in nested interfaces: global card types (INVALID is -100), server item, style and sub
 * types, and topic content types. Some values repeat. ItemType CHALLENGE_DETAIL and SINGLE_VIDEO
 * are both 622, and HOR_SCROLL, SUMMARY, VIDEO_PREVIEW_HOME and VIDEO_PREVIEW_DETAILS are all 0.
 * Registrations in CardTypeMatcher that use equal values therefore share a key, and the later
 * registration wins.
 */
package com.elrinix.biubiu.features.base.card.matcher;

public final class TypeDef {
    public interface Module {
        String TOPIC_DETAIL_MATERIAL = "TOPIC_DETAIL_MATERIAL";
    }

    public interface Label {
        String DEMO = "Demo";
    }

    // 全局类型
    public interface CardType {
        /**
         * Negative, so it cannot equal any valid card type, which start at 0.
         */
        int INVALID = -100;

        // 列表上横排的挑战赛
        int CHALLENGE_HOR = 0;

        // 列表中点击生成之后的挑战赛卡片
        int CHALLENGE_SUMMARY = 1;

        // 首页视频卡片
        int VIDEO_PREVIEW_HOME = 2;

        // 个人页内的短视频列表
        int VIDEO_PREVIEW_PERSONAL = 3;

        // 视频详情页的预览卡片
        int VIDEO_PREVIEW_DETAILS  = 4;

        // Feed流上面的正在上传的卡片
        int VIDEO_UPLOADING        = 5;
    }

    // 后台返回的子类型定义
    public interface SubCardType {
        // HOR_ITEM 具体卡片类型定义，主要用于精确区分同一种ItemType的前端样式
        int CHALLENGE_HOR_ITEM = 0;
    }

    public interface ItemType {
        // ItemType类型的定义
        // 例如：一个ItemType为TOPIC, styleType来区分这个卡片的相关描述
        // TOPIC卡片， 通过styleType来区分HOR_SCROLL，SUMMARY分别是挑战赛两种样式的卡片
        int VIDEO_LIST = 621;
        int CHALLENGE_DETAIL = 622;

        int TOPIC = 624;

        /**
         * Same value as CHALLENGE_DETAIL, so the two map to one key when card types are
         * registered.
         */
        int SINGLE_VIDEO = 622;

        // 上传的卡片
        int UPLOADING_VIDEO = StyleType.UPLOADING_VIDEO;
    }

    // 服务器定义的样式类型
    public interface StyleType {
        // 列表/链接打开 水平滑动的卡片
        int HOR_SCROLL = 0;

        // 生成之后的, 第一screen下面的封面下方内容
        int SUMMARY = 0;

        // 视频上传的卡片
        int UPLOADING_VIDEO = 111;

        // 首页卡片样式
        int VIDEO_PREVIEW_HOME = 0;

        // 个人主页样式
        int VIDEO_PREVIEW_PERSONAL = 1;

        // 视频详情页的预览卡片
        int VIDEO_PREVIEW_DETAILS = 0;
    }

    /**
     * topic内容类型
     */
    public interface Topic {

        interface ContentType {
            int REBUILD             = 101;
            int OPERATION           = 102;
            int MEME                = 103;
        }
    }
}
