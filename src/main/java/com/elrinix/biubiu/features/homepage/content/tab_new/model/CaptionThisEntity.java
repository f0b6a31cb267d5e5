/*
 * Room row for one cached caption. The whole bean is stored as JSON in beanJson, while id,
 * itemType, reqtime and sortIndex are copied into columns so the DAO can key and order rows.
 * Static helpers turn beans into rows before an insert and rows back into beans after a read,
 * dropping nulls along the way.
 */
package com.elrinix.biubiu.features.homepage.content.tab_new.model;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.elrinix.biubiu.request.core.INoneProguard;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.xlib.json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

@Entity(tableName = CaptionThisDao.TABLE_NAME)
public class CaptionThisEntity implements INoneProguard {

    /**
     * Taken from the bean's id, so re-inserting a bean with the same id replaces its row.
     */
    @PrimaryKey
    @NonNull
    private String id;

    private int itemType;

    private long reqtime;

    private int sortIndex;

    /**
     * Fields such as cursor, previewUrl, clip and parentCaption are kept only through this JSON.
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

    public long getReqtime() {
        return reqtime;
    }

    public void setReqtime(long reqtime) {
        this.reqtime = reqtime;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public String getBeanJson() {
        return beanJson;
    }

    public void setBeanJson(String beanJson) {
        this.beanJson = beanJson;
    }

    /**
     *  create entity
     * */
    public static CaptionThisEntity createEntity(CaptionThisBean bean) {
        // A null bean yields null, which the list helper skips.
        if (bean == null) {
            return null;
        }
        CaptionThisEntity entity = new CaptionThisEntity();
        entity.setId(bean.getId());
        entity.setBeanJson(JsonUtils.toJson(bean, CaptionThisBean.class));
        entity.setItemType(bean.getItemType());
        entity.setReqtime(bean.getReqtime());
        entity.setSortIndex(bean.getSortIndex());
        return entity;
    }

    public static List<CaptionThisEntity> createEntityList(List<CaptionThisBean> beans) {
        // Returns null, not an empty list, for a null or empty input; the response callback checks
        // with isCollectionEmpty before inserting.
        if (CollectionUtil.isCollectionEmpty(beans)) {
            return null;
        }

        List<CaptionThisEntity> entities = new ArrayList<>();
        for (CaptionThisBean bean : beans) {
            CaptionThisEntity entity = CaptionThisEntity.createEntity(bean);
            if (entity != null) {
                entities.add(entity);
            }
        }
        return entities;
    }

    /**
     * create bean
     * */
    public static List<CaptionThisBean> createBeanList(List<CaptionThisEntity> entities) {
        // Same null-for-empty rule as createEntityList, so reading an empty table reaches the
        // callback as null.
        if (CollectionUtil.isCollectionEmpty(entities)) {
            return null;
        }

        List<CaptionThisBean> beans = new ArrayList<>();
        for (CaptionThisEntity entity : entities) {
            CaptionThisBean bean = CaptionThisEntity.createBean(entity);
            if (bean != null) {
                beans.add(bean);
            }
        }
        return beans;
    }

    public static CaptionThisBean createBean(CaptionThisEntity entity) {
        // Rows without JSON are skipped rather than turned into empty beans.
        if (entity == null || StringUtil.isEmpty(entity.beanJson)) {
            return null;
        }
        // Only the JSON is read, and the column copies of itemType, reqtime and sortIndex are not
        // applied back.
        return JsonUtils.fromJson(entity.beanJson, CaptionThisBean.class);
    }
}
