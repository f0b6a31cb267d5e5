/*
 * Room row for one cached trending topic. The full bean is kept as JSON in beanJson, while id,
 * itemType, sortIndex and reqTime are copied into their own columns so queries can key and sort on
 * them. The static helpers convert beans to rows for saving and rows back to beans through JSON.
 */
package com.elrinix.biubiu.features.homepage.content.tab_new.model;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.elrinix.biubiu.request.core.INoneProguard;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.xlib.json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

@Entity(tableName = TrendingTopicDao.TABLE_NAME)
public class TrendingTopicEntity implements INoneProguard {
    /**
     * Primary key, so with the DAO's REPLACE strategy a row with an existing id overwrites the old
     * one; Room requires it to be non-null.
     */
    @PrimaryKey
    @NonNull
    private String id;
    private int itemType;
    private int sortIndex;
    private long reqTime;
    /**
     * createBean rebuilds the bean from this alone, so the separate columns never flow back into
     * the bean.
     */
    private String beanJson;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public long getReqTime() {
        return reqTime;
    }

    public void setReqTime(long reqTime) {
        this.reqTime = reqTime;
    }

    public String getBeanJson() {
        return beanJson;
    }

    public void setBeanJson(String beanJson) {
        this.beanJson = beanJson;
    }

    /**
     * Returns null for a null bean. The column values copy the bean's fields as they are now, so
     * sortIndex and reqTime must be set on the bean first.
     */
    public static TrendingTopicEntity createEntity(TrendingTopicBean trendingTopicBean) {
        TrendingTopicEntity trendingTopicEntity = null;
        if (trendingTopicBean != null) {
            trendingTopicEntity = new TrendingTopicEntity();
            trendingTopicEntity.setId(trendingTopicBean.getId());
            trendingTopicEntity.setBeanJson(JsonUtils.toJson(trendingTopicBean, TrendingTopicBean.class));
            trendingTopicEntity.setItemType(trendingTopicBean.getItemType());
            trendingTopicEntity.setReqTime(trendingTopicBean.getReqTime());
            trendingTopicEntity.setSortIndex(trendingTopicBean.getSortIndex());
        }
        return trendingTopicEntity;
    }

    public static List<TrendingTopicEntity> createEntityList(List<TrendingTopicBean> trendingTopicBeanList) {
        List<TrendingTopicEntity> beanList = new ArrayList<>();
        // Null beans are skipped; a null list throws when iterated.
        for (TrendingTopicBean trendingTopicBean : trendingTopicBeanList) {
            TrendingTopicEntity trendingTopicEntity = createEntity(trendingTopicBean);
            if (trendingTopicEntity != null) {
                beanList.add(trendingTopicEntity);
            }
        }
        return beanList;
    }

    public static List<TrendingTopicBean> createBeanList(List<TrendingTopicEntity> trendingTopicEntityList) {
        // Returns null, not an empty list, when the input is null or empty. Rows whose JSON is
        // empty or parses to null are dropped.
        List<TrendingTopicBean> beanList = null;
        if (!CollectionUtil.isCollectionEmpty(trendingTopicEntityList)) {
            beanList = new ArrayList<>();
            for (TrendingTopicEntity trendingTopicEntity : trendingTopicEntityList) {
                TrendingTopicBean trendingTopicBean = createBean(trendingTopicEntity);
                if (trendingTopicBean != null) {
                    beanList.add(trendingTopicBean);
                }
            }
        }
        return beanList;
    }


    public static TrendingTopicBean createBean(TrendingTopicEntity trendingTopicEntity) {
        TrendingTopicBean trendingTopicBean = null;
        if (trendingTopicEntity != null && !StringUtil.isEmpty(trendingTopicEntity.beanJson)) {
            trendingTopicBean = JsonUtils.fromJson(trendingTopicEntity.beanJson, TrendingTopicBean.class);
        }
        return trendingTopicBean;
    }
}
