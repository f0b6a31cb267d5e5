/*
 * In-memory tracker for one post: it wraps the UgcPostEntity and records a state code from the
 * TASK_STATE constants, the upload progress and the resulting card.
 */
package com.elrinix.biubiu.ugc.db.entity;

import com.elrinix.biubiu.features.base.card.bean.CardBean;
import com.elrinix.biubiu.request.core.INoneProguard;

/**
 * 视频投稿信息实体
 *
 */
public class UgcTask implements INoneProguard {
    /**
     * Codes stored in mState; a task starts at TASK_STATE_NORMAL because an int field defaults to
     * 0.
     */
    public static final int TASK_STATE_NORMAL = 0;//普通状态
    public static final int TASK_STATE_FAIL = -1;//该任务失败
    public static final int TASK_STATE_SUCCESS = 1;//该任务成功

    private UgcPostEntity mPostEntity; // 视频投稿

    private int mState; // 任务状态：视频投稿是否完成

    private String mTaskID; //任务 id

    private CardBean mResultData; //投稿结果

    private int mProgress; // 视频上传进度

    public String getTaskID() {
        return mTaskID;
    }

    public UgcPostEntity getPostEntity() {
        return mPostEntity;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        this.mState = state;
    }

    public CardBean getResultData() {
        return mResultData;
    }

    public void setResultData(CardBean resultData) {
        this.mResultData = resultData;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
    }

    /**
     * postEntity is dereferenced, so it must not be null; the task id is copied once and does not
     * follow later changes to task_id.
     */
    public UgcTask(UgcPostEntity postEntity) {
        this.mPostEntity = postEntity;
        this.mTaskID = mPostEntity.task_id;
    }

    /**
     * True only when the state is TASK_STATE_SUCCESS and a result card has been set; success
     * without a result still counts as incomplete.
     */
    public boolean isComplete() {
        return mState == TASK_STATE_SUCCESS && mResultData != null;
    }

}
