/*
 * Static helpers that parse and build router URLs for the video and topic pages. parseVideoParams
 * turns an incoming URI into a video id and entry. The open methods build URLs with
 * URLUtil.buildUrl and pass them to RocketsRouter. openChallengeVideoPage first seeds the
 * challenge data source with cards the caller already holds. The predicates pick topics from a
 * card by itemType and contentType.
 */
package com.elrinix.biubiu.features.videopage;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.elrinix.biubiu.base.route.RocketsRouter;
import com.elrinix.biubiu.features.base.card.CardDataSourceManager;
import com.elrinix.biubiu.features.base.card.CardDataSourceType;
import com.elrinix.biubiu.features.base.card.CardEntityConverter;
import com.elrinix.biubiu.features.base.card.bean.CardBean;
import com.elrinix.biubiu.features.base.card.bean.TopicBean;
import com.elrinix.biubiu.features.base.card.datasource.CardDataType;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.collection.Predicate;
import com.elrinix.common.util.net.URLUtil;
import com.elrinix.common.util.other.AssertUtil;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.xlib.log.Logger;

import java.util.List;

public final class VideoPageHelper {

    public static VideoPageParams parseVideoParams(Uri uri) {
        VideoPageParams fetchVideoParams = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            String videoUrl = null;
            String entryPar = uri.getQueryParameter("entry");

            if (StringUtil.equals("rocketsbiu", scheme)) {
                videoUrl = uri.toString();
            } else if (StringUtil.equals("http", scheme) || StringUtil.equals("https", scheme)) {
                videoUrl = uri.getQueryParameter("rocketsbiu_router");
            }

            if (!StringUtil.isEmpty(videoUrl) && videoUrl.startsWith("rocketsbiu://video" + "?")) {
                Uri videoUri = Uri.parse(videoUrl);
                // An entry on the outer URI wins. For example, an https URI with entry=push
                // wrapping a video URI with vid=42 and entry=share yields vid 42 and entry push.
                String entry = StringUtil.isEmpty(entryPar) ? videoUri.getQueryParameter("entry") : entryPar;
                String video_id = videoUri.getQueryParameter("vid");
                if (!StringUtil.isEmpty(video_id)) {
                    fetchVideoParams = new VideoPageParams(video_id, entry);
                }
            }
        }
        return fetchVideoParams;
    }

    /**
     * 打开挑战页
     */
    public static void openChallengeVideoPage(String spm, String challengeId, List<CardBean> defaultData, String defItemId) {
        if (StringUtil.isEmpty(challengeId)) {
            AssertUtil.check(false, "challengeId is empty!");
            return;
        }
        Logger.info("VideoPageHelper", "openChallengeVideoPage" + ", challengeId:" + challengeId + ", defItemId:" + defItemId
                + ", defaultData size:" + CollectionUtil.sizeOf(defaultData));
        // The cards are converted and set as the challenge data source's initial data before
        // routing, so they are in place when the page opens; with no cards this step is skipped.
        if (!CollectionUtil.isCollectionEmpty(defaultData)) {
            List<CardEntity> cardEntities = new CardEntityConverter(
                    CardDataSourceType.CHALLENGE_DETAILS, challengeId, "eng")
                    .convertList(CardDataType.REMOTE, defaultData);
            CardDataSourceManager.getInstance().obtainDataSource(CardDataSourceType.CHALLENGE_DETAILS, challengeId, false)
                    .setInitData(cardEntities);
        }
        openVideoPageByGroup(spm, CardDataSourceType.CHALLENGE_DETAILS, challengeId, defItemId);
    }

    /**
     * 打开视频页，通过groupId方式
     *
     * @param spm     spm
     * @param type    card数据源类型
     * @param groupId 所属分组id
     * @param itemId  当前播放的itemId
     */
    public static void openVideoPageByGroup(String spm, @NonNull CardDataSourceType type, String groupId, String itemId) {
        // Either the argument or the type's own groupId must be set; otherwise the failure is
        // reported and the page opens with only the item id.
        if (StringUtil.isEmpty(groupId) && StringUtil.isEmpty(type.groupId)) {
            AssertUtil.fail("openVideoPage, type:" + type + ", groupId:" + groupId + ", spm:" + spm);
            openVideoPageWithItem(spm, itemId);
            return;
        }
        Logger.info("VideoPageHelper", "openVideoPage, type:" + type + ", groupId:" + groupId + ", itemId:" + itemId + ", spm:" + spm);
        // The URL carries vid, data_type and group_id. group_id is the argument even when it is
        // empty and only type.groupId is set.
        String url = URLUtil.buildUrl("video", "vid", itemId);
        url = URLUtil.buildUrl(url, "data_type", type.key);
        url = URLUtil.buildUrl(url, "group_id", groupId);
        RocketsRouter.openUrlFrom(spm, url);
    }

    /**
     * 打开视频页
     *
     * @param spm    spm
     * @param itemId 当前播放的itemId
     */
    public static void openVideoPageWithItem(String spm, String itemId) {
        String url = URLUtil.buildUrl("video", "vid", itemId);
        // A null or empty spm is passed on as an empty string.
        spm = (StringUtil.isEmpty(spm) ? "" : spm);
        RocketsRouter.openUrlFrom(spm, url);
    }

    public static void openTopicPage(Context context, String spm, TopicBean data, String itemId) {
        // Nothing opens for null data, an empty id, or contentType 101.
        if (data != null && !StringUtil.isEmpty(data.id) && data.contentType != 101) {
            String url = URLUtil.buildUrl("topic", "tid", data.id);
            url = URLUtil.buildUrl(url, "title", data.title);
            url = URLUtil.buildUrl(url, "from_item_id", itemId);
            RocketsRouter.openUrlIn(spm, url, context, 0);
        }
    }

    /**
     * Result of parseVideoParams. vid is always non-empty there, while entry is null when neither
     * URI has one.
     */
    public static final class VideoPageParams {
        public String vid;
        public String entry;

        public VideoPageParams(String vid, String entry) {
            this.vid = vid;
            this.entry = entry;
        }
    }

    /**
     * Topic filter for CollectionUtil.filter: a subclass says in need() which topics it keeps.
     */
    public abstract static class MapperTopic implements Predicate<TopicBean> {
        public abstract boolean need(TopicBean bean);

        @Override
        public final boolean evaluate(TopicBean bean) {
            return need(bean);
        }
    }

    /**
     * Returns the first topic in the card with itemType 624 and contentType 102, as
     * CollectionUtil.getFirst gives it; returns null when the card or its topics are missing.
     */
    public static TopicBean findChallengeTopic(CardBean card) {
        List<TopicBean> topics = card == null ? null : card.topics;
        if (!CollectionUtil.isCollectionEmpty(topics)) {
            return (TopicBean) CollectionUtil.getFirst(CollectionUtil.filter(topics, new Predicate() {
                @Override
                public boolean evaluate(Object object) {
                    TopicBean current = (TopicBean) object;
                    return current != null && current.itemType == 624 && current.contentType == 102;
                }
            }));
        }
        return null;
    }

    /**
     * Matches the same itemType as findChallengeTopic but with contentType 103; null entries never
     * match.
     */
    public static final class VoteTopicPredicate implements Predicate {
        @Override
        public final boolean evaluate(Object object) {
            TopicBean current = (TopicBean) object;
            return current != null && current.itemType == 624 && current.contentType == 103;
        }
    }
}
