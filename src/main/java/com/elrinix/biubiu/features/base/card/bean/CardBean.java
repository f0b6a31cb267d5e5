/*
 * Carries one card of a list as parsed from server data: its id, type codes, text, publish data,
 * cursor, and nested video, related, sharer and interaction beans. Image cards hold their child
 * cards in list, so a card can contain cards. Most fields are private with getters only; interact
 * is the one private field with a setter, and topics, list, label, op_excellent and ugc_data are
 * public and read directly.
 */
package com.elrinix.biubiu.features.base.card.bean;

import com.elrinix.biubiu.request.core.INoneProguard;

import java.util.List;

/**
 * Desc: 首页卡片列表项
 */
public class CardBean implements INoneProguard {
    // 卡片id
    private String id;
    // 角标
    private String cornerMark;
    // 是否已准备好
    private int readyState;
    // 卡片类型
    private int itemType;

    /**
     * styleType and itemType are copied onto CardEntity by CardEntityConverter.
     */
    private int styleType;
    private int publishPosition;
    public int op_excellent;
    public List<TopicBean> topics;
    //图片内卡片，卡片内容的图片列表
    public List<CardBean> list;
    //视频卡片挑战赛信息，话题数
    private int challengeCount;
    //视频卡片，是否为优质UGC的标记位
    public String label;
    //嵌套模式，评论ref_id
    private String commentRefId;

    private VideoBean video;
    private RelatedBean related;
    // 分享人信息
    private CpInfoBean cpInfo;
    // 互动数据
    private InteractBean interact;
    private long publishTime;
    // 卡片标题
    private String title;
    // 卡片文字内容
    private String content;
    // 卡片的唯一id
    private String cursor;
    public UgcDataBean ugc_data;

    public CardBean() {
    }

    /**
     * Keeps the given list reference as the child cards; every other field stays at its default.
     */
    public CardBean(List<CardBean> list) {
        this.list = list;
    }

    public List<CardBean> getList() {
        return list;
    }

    public RelatedBean getRelated() {
        return related;
    }

    public String getCursor() {
        return cursor;
    }

    public String getId() {
        return id;
    }

    public int getReadyState() {
        return readyState;
    }

    public int getPublishPosition() {
        return publishPosition;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getItemType() {
        return itemType;
    }

    public int getStyleType() {
        return styleType;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public int getChallengeCount() {
        return challengeCount;
    }

    public String getCornerMark() {
        return cornerMark;
    }

    public VideoBean getVideo() {
        return video;
    }

    public InteractBean getInteract() {
        return interact;
    }

    public void setInteract(InteractBean interact) {
        this.interact = interact;
    }

    public CpInfoBean getCpInfo() {
        return cpInfo;
    }

    public String getCommentRefId() {
        return commentRefId;
    }
}
