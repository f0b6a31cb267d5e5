/*
 * Wraps a stored post entity with the extra fields a post submission needs. Instances come only
 * from Builder because the constructor is private, and UgcPostRequest reads them through the
 * getters.
 */
package com.elrinix.biubiu.request.impl.ugc.entity;

import com.elrinix.biubiu.features.post.helper.PostHelper;
import com.elrinix.biubiu.request.core.INoneProguard;
import com.elrinix.biubiu.ugc.db.entity.UgcPostEntity;

/**
 * 提交贴子请求
 */
public class UgcPostRequestBean implements INoneProguard {
    private String taskId;
    /**
     * 贴子类型
     */
    private int itemType;
    private int styleType;
    /**
     * 发帖平台: 安卓是 2
     */
    private int appType;
    /**
     * UGC EntityBean
     */
    private UgcPostEntity entity;

    private UgcPostRequestBean() {
    }

    public String getTaskId() {
        return taskId;
    }

    public int getItemType() {
        return itemType;
    }

    public int getStyleType() {
        return styleType;
    }

    public int getAppType() {
        return appType;
    }

    public UgcPostEntity getEntity() {
        return entity;
    }

    public static class Builder implements INoneProguard {
        private UgcPostEntity entity;

        public Builder entity(UgcPostEntity entity) {
            this.entity = entity;
            return this;
        }

        /**
         * build needs both entity and entity.video to be set, because the style type is read from
         * the video. Each call asks PostHelper.generatePostId for a task id again, and the item
         * type is fixed at 622.
         */
        public UgcPostRequestBean build() {
            UgcPostRequestBean bean = new UgcPostRequestBean();
            bean.taskId = PostHelper.generatePostId();
            bean.itemType = 622;
            bean.appType = 2;
            bean.styleType = entity.video.styleType;
            bean.entity = entity;
            return bean;
        }
    }
}
