/*
 * Holds one topic detail entry as public fields: text, counts, integer type codes, attached videos
 * and author info. Only the recommendation id is private and is reached through its getter and
 * setter.
 */
package com.elrinix.biubiu.features.topic;

import com.elrinix.biubiu.features.base.card.bean.CpInfoBean;
import com.elrinix.biubiu.features.base.card.bean.UgcDataBean;
import com.elrinix.biubiu.features.base.card.bean.VideoBean;
import com.elrinix.biubiu.request.core.INoneProguard;

import java.util.List;

public class TopicDetailInfo implements INoneProguard {
    public String lang;
    public String cornerMark;
    public String title;
    public String content;
    public int readyState;
    public int challengeCount;
    public int content_type;
    public UgcDataBean ugc_data;
    public int itemType;
    public List<VideoBean> videos;
    public String id;
    public CpInfoBean cpInfo;
    public long publishTime;
    public int publishPosition;
    public String cursor;
    public int styleType;
    private String recoId;

    public String getRecoId() {
        return recoId;
    }

    public void setRecoId(String recoId) {
        this.recoId = recoId;
    }
}
