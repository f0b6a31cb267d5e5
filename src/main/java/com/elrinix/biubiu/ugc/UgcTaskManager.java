/*
 * Keeps the app's list of pending and finished posts and tells registered listeners whenever it
 * changes. Saved post entities are loaded from the database in the background. Entries with no
 * task ID or no readable video file are dropped, and they are also deleted from storage. The rest
 * are wrapped as tasks in the shared `tasks` list. The list is reloaded after every login or
 * logout. Other classes change `tasks` directly and then call `notifyDataChanged`, which gives
 * each listener group the tasks matching its card data source type.
 */
package com.elrinix.biubiu.ugc;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.base.login.interf.IAccount;
import com.elrinix.biubiu.ugc.core.OnUgcTaskDataListener;
import com.elrinix.biubiu.ugc.db.UgcPostDeleteAction;
import com.elrinix.biubiu.ugc.db.UgcPostLoadAction;
import com.elrinix.biubiu.ugc.db.entity.UgcPostEntity;
import com.elrinix.biubiu.ugc.db.entity.UgcTask;
import com.elrinix.common.util.thread.ThreadUtil;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.collection.Predicate;
import com.elrinix.sigma.base.asytool.AsyDisposable;
import com.elrinix.sigma.base.asytool.AsyObserver;
import com.elrinix.sigma.base.asytool.AsyTask;
import com.elrinix.sigma.base.db.DbTask;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * 管理发布内容的所有入口
 */
public final class UgcTaskManager {

    /**
     * Volatile so the double-checked creation in getInstance never hands out a half-built instance
     * to another thread.
     */
    private static volatile UgcTaskManager sInstance;

    /**
     * The first call builds the manager, which starts a database load at once. The lock is the
     * queue manager's class object, the same one the other two singletons lock on.
     */
    public static UgcTaskManager getInstance() {
        if (sInstance == null) {
            synchronized (UgcUploadQueueManager.class) {
                if (sInstance == null) {
                    sInstance = new UgcTaskManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Shared, live list: addTask inserts at the head, removeCompletedTasks deletes from it, and
     * loadTasks replaces its contents. getTasksByType returns this same object when no type is
     * given.
     */
    public List<UgcTask> tasks = new Vector<>();

    /**
     * Asynchronous: the list changes only when the load result arrives. Errors and cancellation
     * are ignored and leave `tasks` as it was.
     */
    final void loadTasks() {
        AsyTask asyTask = DbTask.create(new UgcPostLoadAction());
        AsyObserver postLoadObserver = new AsyObserver() {
            @Override
            public final void onStart(@Nullable AsyDisposable d) {
            }

            @Override
            public final void onResult(Object result) {
                // A null or non-List result leaves the list unchanged and sends no notification.
                if (result != null && result instanceof List) {
                    List<UgcPostEntity> originEntities = (List<UgcPostEntity>) result;
                    List<UgcPostEntity> invalidPostEntities = CollectionUtil.filter(originEntities,
                            new Predicate<UgcPostEntity>() {
                                @Override
                                public boolean evaluate(UgcPostEntity postEntity) {
                                    // An entity counts as invalid if any of these hold: it is
                                    // null, it has no task ID, it has no video or video path, or
                                    // the file at that path is gone. For example, a post whose
                                    // video was deleted from disk is dropped here.
                                    return postEntity == null
                                            || TextUtils.isEmpty(postEntity.task_id)
                                            || postEntity.video == null
                                            || TextUtils.isEmpty(postEntity.video.path)
                                            || !new File(postEntity.video.path).exists();
                                }
                            });
                    // The invalid entries leave the in-memory list right away, but the database
                    // delete runs as its own task and is not waited for.
                    if (invalidPostEntities != null) {
                        originEntities.removeAll(invalidPostEntities);
                        DbTask.create(new UgcPostDeleteAction(invalidPostEntities)).start();
                    }
                    List<UgcTask> tasks = CollectionUtil.convertAll(originEntities,
                            new CollectionUtil.ElementConverter<UgcPostEntity, UgcTask>() {
                                @Override
                                public UgcTask convert(UgcPostEntity elementFrom) {
                                    UgcTask task = new UgcTask(elementFrom);
                                    // Restored tasks get the same state, -1, that onUploadResult
                                    // sets on a failed upload. Loading them does not put them back
                                    // into the upload queue.
                                    task.setState(-1);
                                    return task;
                                }
                            }, false);
                    // Clear and addAll are two separate Vector calls. A reader in between can see
                    // an empty list.
                    UgcTaskManager.this.tasks.clear();
                    UgcTaskManager.this.tasks.addAll(tasks);
                    // 需要通知一次
                    notifyDataChanged();
                }
            }

            @Override
            public final void onError(Throwable e) {
            }

            @Override
            public final void onCancel() {
            }
        };
        asyTask.observer = postLoadObserver;
        asyTask.start();
    }

    /**
     * 注册账号状态变化监听
     */
    private UgcTaskManager() {
        // The first load starts before the account listener is registered.
        loadTasks();
        AccountManager.getInstance().registerAccountStateChangeListener(
                new IAccount.IAccountLoginStateChangeListener() {
                    @Override
                    public final void accountLoginStatusChanged(int status) {
                        // Only login and logout successes trigger a reload. Every other status is
                        // ignored.
                        if (status == AccountManager.LOGIN_SUCCESS
                                || status == AccountManager.LOGOUT_SUCCESS) {
                            // The list is emptied and listeners are told before reloading, so the
                            // old account's posts vanish even while the new load is still pending.
                            tasks.clear();
                            notifyDataChanged();
                            loadTasks();
                        }
                    }
                });
    }

    /**
     * 清理已经发布的或者应该失败的
     */
    public final void removeCompletedTasks() {
        // When the list is empty, nothing is removed and no notification is sent.
        if (!CollectionUtil.isCollectionEmpty(tasks)) {
            // Walks backwards so removing an element does not shift entries that have not been
            // visited yet.
            for (int i = tasks.size() - 1; i >= 0; i--) {
                UgcTask task = tasks.get(i);
                if (task != null && task.isComplete()) {
                    tasks.remove(task);
                }
            }
            // Listeners are notified whenever the list was non-empty, even if no task was
            // complete.
            notifyDataChanged();
        }
    }

    /**
     * 按照cardDataSourceType类型过滤任务
     *
     * @param cardDataSourceType 为空或者null，则返回全量任务，否则返回过滤后的任务
     * @return 任务
     */
    public final List<UgcTask> getTasksByType(final String cardDataSourceType) {
        // A null or empty type returns the live list itself, not a copy, so changes made by the
        // caller affect the manager.
        if (TextUtils.isEmpty(cardDataSourceType)) {
            return tasks;
        }
        // A non-empty type returns a new filtered list. Tasks with no post entity or no card data
        // source type are left out.
        return CollectionUtil.filter(tasks, new Predicate<UgcTask>() {
            @Override
            public boolean evaluate(UgcTask object) {
                if (object != null) {
                    UgcPostEntity postEntity = object.getPostEntity();
                    if (postEntity != null && postEntity.getCardDataSourceType() != null) {
                        // Compares the type's key without regard to case, so "video" matches a key
                        // of "VIDEO".
                        return postEntity.getCardDataSourceType().key
                                .equalsIgnoreCase(cardDataSourceType);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Maps each card data source type key to its listener set. It starts out null and nothing in
     * this class assigns it, so until it is set, notifications do nothing.
     */
    public Map<String, Set<OnUgcTaskDataListener>> taskDataListeners;

    // Data changed notification.

    public final void notifyDataChanged() {
        // The listeners run inside a task posted through ThreadUtil, not on the caller's thread.
        // Each listener receives getTasksByType for its own map key, computed when it runs. An
        // empty key therefore gets the full live list.
        ThreadUtil.post(2,
                new Runnable() {
                    @Override
                    public final void run() {
                        if (taskDataListeners != null && taskDataListeners.size() > 0) {
                            CollectionUtil.walkMap(taskDataListeners,
                                    new CollectionUtil.MapVisitor<String, Set<OnUgcTaskDataListener>>() {
                                        @Override
                                        public void walk(final String cardDataSourceType,
                                                         Set<OnUgcTaskDataListener> listeners) {
                                            CollectionUtil.walkList(listeners,
                                                    new CollectionUtil.ListVisitor<OnUgcTaskDataListener>() {
                                                        @Override
                                                        public void walk(OnUgcTaskDataListener value) {
                                                            if (value != null) {
                                                                value.onDataChanged(
                                                                        UgcTaskManager.this
                                                                                .getTasksByType(
                                                                                        cardDataSourceType));
                                                            }
                                                        }
                                                    });
                                        }
                                    });
                        }
                    }
                });
    }

}
