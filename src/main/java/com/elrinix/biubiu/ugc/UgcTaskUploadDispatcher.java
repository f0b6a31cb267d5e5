/*
 * Entry point for new posts and the bridge from upload results to per-task listeners. addTask
 * records the task in UgcTaskManager's list, saves it, and queues it for upload when its video
 * file exists and upload handlers are registered. It then shows and updates a floating window.
 * Once the dispatcher is registered as a queue listener, it turns each upload response into task
 * changes: saving the entity again, recording progress, storing the result card, or setting the
 * success or failure state. It then forwards the response to listeners registered under the task's
 * ID.
 */
package com.elrinix.biubiu.ugc;

import android.text.TextUtils;

import com.elrinix.biubiu.features.base.card.bean.CardBean;
import com.elrinix.biubiu.floatwindow.base.FloatWindowManager;
import com.elrinix.biubiu.floatwindow.base.IFloatWindow;
import com.elrinix.biubiu.ugc.core.IUgcUploadListener;
import com.elrinix.biubiu.ugc.core.OnUgcTaskListener;
import com.elrinix.biubiu.ugc.core.UgcHandlerResponse;
import com.elrinix.biubiu.ugc.core.UgcUploadState;
import com.elrinix.biubiu.ugc.core.UgcUploadType;
import com.elrinix.biubiu.ugc.db.UgcPostSaveAction;
import com.elrinix.biubiu.ugc.db.UgcPostStore;
import com.elrinix.biubiu.ugc.db.entity.UgcPostEntity;
import com.elrinix.biubiu.ugc.db.entity.UgcTask;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.sigma.base.db.DbTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 意图分发器
 */
public final class UgcTaskUploadDispatcher implements IUgcUploadListener {

    private static volatile UgcTaskUploadDispatcher sInstance;

    /**
     * Creating the instance subscribes it to the queue manager. onUploadResult here runs only once
     * an instance exists, and the static addTask does not create one.
     */
    public static UgcTaskUploadDispatcher getInstance() {
        if (sInstance == null) {
            synchronized (UgcUploadQueueManager.class) {
                if (sInstance == null) {
                    sInstance = new UgcTaskUploadDispatcher();
                }
            }
        }
        return sInstance;
    }

    private UgcTaskUploadDispatcher() {
        UgcUploadQueueManager.getInstance().listeners.add(this);
    }

    /**
     * 添加task的时候，需要启动上传流程，需要显示浮窗
     *
     * @param ugcTask
     */
    public static void addTask(UgcTask ugcTask) {
        // A null task or an empty task ID leaves everything unchanged: nothing is saved, queued or
        // shown.
        if (ugcTask == null) {
            return;
        }
        if (TextUtils.isEmpty(ugcTask.getPostEntity().task_id)) {
            return;
        }
        // New or re-added tasks start in state 0. Loading sets -1 and completion sets 1.
        ugcTask.setState(0);
        UgcTaskManager taskManager = UgcTaskManager.getInstance();
        if (ugcTask != null) {
            // 同一个taskID的任务只加入一次
            boolean exists = false;
            if (!CollectionUtil.isCollectionEmpty(taskManager.tasks)) {
                for (UgcTask existing : taskManager.tasks) {
                    if (existing != null && existing.getTaskID().equals(ugcTask.getTaskID())) {
                        exists = true;
                        break;
                    }
                }
            }
            if (!exists) {
                // Inserted at index 0, so the newest task comes first in the list listeners
                // receive.
                taskManager.tasks.add(0, ugcTask);
            }
            UgcPostStore.insertPost(ugcTask.getPostEntity()).start();
            taskManager.notifyDataChanged();
        }
        // 有视频文件并且有上传handler时才进入上传队列
        UgcUploadQueueManager queueManager = UgcUploadQueueManager.getInstance();
        // Without a readable video file or at least one handler, the task stays in the list and
        // the window still appears, but no upload starts.
        if (ugcTask != null && ugcTask.getPostEntity() != null
                && ugcTask.getPostEntity().video != null
                && !TextUtils.isEmpty(ugcTask.getPostEntity().video.path)
                && new File(ugcTask.getPostEntity().video.path).exists()
                && queueManager.handlers != null && queueManager.handlers.size() != 0) {
            // Locks the same monitor as the synchronized nextTask, so adding a task and advancing
            // the queue cannot interleave.
            synchronized (queueManager) {
                queueManager.taskQueue.offer(ugcTask);
                // A size of 1 means the queue was empty before, so no upload is running and this
                // task starts now. If task A is running and B is offered, the size is 2 and B
                // waits until nextTask reaches it.
                if (queueManager.taskQueue.size() == 1) {
                    queueManager.state = UgcUploadState.INIT;
                    // setState also sends an INIT response to the listeners. The first handler in
                    // the list is then started for the head task.
                    queueManager.setState(UgcUploadState.INIT);
                    queueManager.currentTask = queueManager.taskQueue.peek();
                    queueManager.startHandler(queueManager.handlers.get(0));
                }
            }
        }
        // Runs for every task that passed the two early returns, whether or not it was queued.
        FloatWindowManager.getInstance().showWindow(1);
        IFloatWindow window =
                FloatWindowManager.getInstance().getWindow(1);
        if (window != null) {
            window.update(ugcTask);
        }
    }

    /**
     * Per-task listeners keyed by task ID. Nothing in this class assigns it, so while it is null,
     * no listener is notified.
     */
    public Map<String, List<OnUgcTaskListener>> listeners;

    @Override
    public final void onUploadResult(UgcTask task, UgcHandlerResponse ugcHandlerResponse) {
        if (task == null || task.getPostEntity() == null) {
            return;
        }
        if (ugcHandlerResponse != null) {
            // The branches are checked in order and only the first match acts. A failed VIDEO
            // response that carries task-ID data therefore takes this first branch, not the
            // failure branch below.
            if (ugcHandlerResponse.getType() == UgcUploadType.VIDEO
                    && ugcHandlerResponse.getResponseData() != null
                    && ugcHandlerResponse.getResponseData().mDataType
                    == UgcHandlerResponse.RESPONSE_DATA_TYPE.VIDEO_TASKID) {
                // 视频获取到了taskid，将task持久化
                UgcTaskManager.getInstance();
                // Saves the entity again so the stored copy matches the task's current fields at
                // this point in the upload.
                UgcPostStore.insertPost(task.getPostEntity()).start();
            } else if (ugcHandlerResponse.getType() == UgcUploadType.VIDEO
                    && ugcHandlerResponse.getState() == UgcUploadState.UPLOAD_SUCCEDD) {
                // 视频文件上传成功
                UgcTaskManager.getInstance();
                UgcPostStore.insertPost(task.getPostEntity()).start();
            } else if (ugcHandlerResponse.getType() == UgcUploadType.VIDEO
                    && ugcHandlerResponse.getState() == UgcUploadState.RUNNING
                    && ugcHandlerResponse.getResponseData() != null
                    && ugcHandlerResponse.getResponseData().mDataType
                    == UgcHandlerResponse.RESPONSE_DATA_TYPE.PROGRESS) {
                // 视频文件的上传进度
                if (ugcHandlerResponse.getResponseData().mTarget instanceof Integer) {
                    // Progress is recorded only when the payload is an Integer. Any other payload
                    // leaves the previous value.
                    int progress = (Integer) ugcHandlerResponse.getResponseData().mTarget;
                    task.setProgress(progress);
                }
            } else if (ugcHandlerResponse.getType() == UgcUploadType.CHALLENGE
                    && ugcHandlerResponse.getState() == UgcUploadState.UPLOAD_SUCCEDD) {
                // 挑战上传成功
                UgcTaskManager.getInstance();
                UgcPostStore.insertPost(task.getPostEntity()).start();
            } else if (ugcHandlerResponse.getType() == UgcUploadType.INFO
                    && ugcHandlerResponse.getState() == UgcUploadState.UPLOAD_SUCCEDD
                    && ugcHandlerResponse.getResponseData() != null
                    && ugcHandlerResponse.getResponseData().mDataType
                    == UgcHandlerResponse.RESPONSE_DATA_TYPE.CARD_DATA) {
                // 任务结束
                task.setResultData((CardBean) ugcHandlerResponse.getResponseData().mTarget);
                // The final INFO success stores the returned card as the result, marks the task
                // with state 1, saves the entity, and notifies the manager's listeners.
                task.setState(1);
                UgcTaskManager taskManager = UgcTaskManager.getInstance();
                UgcPostEntity postEntity = task.getPostEntity();
                List<UgcPostEntity> postEntities = new ArrayList<>();
                postEntities.add(postEntity);
                DbTask.create(new UgcPostSaveAction(postEntities)).start();
                taskManager.notifyDataChanged();
            } else if (ugcHandlerResponse.getState() == UgcUploadState.UPLOAD_FAIL) {
                // Any response type with a failure state that no earlier branch caught marks the
                // task -1.
                task.setState(-1);
            }
        }
        // 通知业务层，发布内容的状态
        if (!TextUtils.isEmpty(task.getTaskID())) {
            // Listeners are notified even when the response is null, as long as the task has an
            // ID.
            this.notifyListeners(task.getTaskID(), ugcHandlerResponse);
        }
    }

    /**
     * 通知业务层
     *
     * @param taskId   任务ID
     * @param response 回调数据
     */
    private void notifyListeners(final String taskId, UgcHandlerResponse response) {
        if (listeners == null) {
            return;
        }
        List<OnUgcTaskListener> list = listeners.get(taskId);
        if (list == null || list.size() == 0) {
            return;
        }
        // Loops over a copy, so a listener that changes the registered list during its callback
        // does not break the loop.
        List<OnUgcTaskListener> tmpList = new ArrayList<>();
        tmpList.addAll(list);
        for (OnUgcTaskListener listener : tmpList) {
            if (listener != null) {
                listener.onUploadResult(response);
            }
        }
    }

}
