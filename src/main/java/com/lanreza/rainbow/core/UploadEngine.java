/*
 * Queues upload tasks and runs at most maxRunningTasks of them at once, each as an UploadMaster on
 * one shared cached thread pool, with maxThreadsPerTask as its concurrency. startNextTask moves
 * the head of pendingTasks into runningTasks and starts a master, recorded in masterMap so
 * stopUpload can reach it. Each master's success, failure or stop callback removes the task from
 * both collections and calls startNextTask again, so a finished task makes room for the next. A
 * task already in state 3 gets no master and is reported done in a runnable posted through
 * RainbowManager.
 */
package com.lanreza.rainbow.core;

import android.util.Log;

import com.lanreza.rainbow.RainbowManager;
import com.lanreza.rainbow.bean.UploadMasterInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class UploadEngine {

    //max running tasks
    private int maxRunningTasks = 4;
    //concurrency of each UploadMaster
    private int maxThreadsPerTask = 4;
    /**
     * Shared by every master; a cached pool adds threads on demand, so maxRunningTasks, not the
     * pool, limits how many tasks run.
     */
    private Executor executor = Executors.newCachedThreadPool();

    List<UploadMasterInfo> runningTasks = new ArrayList<>();
    Queue<PendingTask> pendingTasks = new LinkedList<>();
    /**
     * Holds each started task's master until its end callback; lookups rely on the info object's
     * equals and hashCode.
     */
    Map<UploadMasterInfo, UploadMaster> masterMap = new HashMap<>();

    public interface OnUploadTaskListener {
        void onUploadStart(UploadMasterInfo info);

        void onUploadProgress(UploadMasterInfo info, long totalSize, long uploadedSize);

        void onUploadSuccess(UploadMasterInfo info);

        void onUploadFailed(UploadMasterInfo info, String message);

        void onUploadStopped(UploadMasterInfo info);
    }

    final class PendingTask {
        public UploadMasterInfo info;
        public OnUploadTaskListener listener;
    }

    /**
     * 停止上传
     */
    public void stopUpload(final UploadMasterInfo uploadMasterInfo, boolean delete) {
        Log.i("UploadSDK", "stopUploadTask task:" + uploadMasterInfo);
        UploadMaster master;
        synchronized (masterMap) {
            master = masterMap.get(uploadMasterInfo);
        }

        if (master != null) {
            master.stop(delete);
        }
    }

    /**
     * Matches on taskId, so another info object for the same task counts; the cast holds because
     * pendingTasks is created as a LinkedList.
     */
    final boolean isPending(UploadMasterInfo uploadMasterInfo) {
        synchronized (pendingTasks) {
            for (int i = 0; i < pendingTasks.size(); i++) {
                PendingTask pendingTask = ((LinkedList<PendingTask>) pendingTasks).get(i);
                if (pendingTask.info.taskId == uploadMasterInfo.taskId) {
                    return true;
                }
            }
        }
        return false;
    }

    final boolean isRunning(UploadMasterInfo uploadMasterInfo) {
        synchronized (runningTasks) {
            for (int i = 0; i < runningTasks.size(); i++) {
                UploadMasterInfo info = runningTasks.get(i);
                if (info.taskId == uploadMasterInfo.taskId) {
                    return true;
                }
            }
        }
        return false;
    }

    final void startNextTask() {
        final PendingTask task;
        // Check, poll and add happen under the runningTasks lock, so two callers cannot both take
        // the last free slot: with 4 running and a limit of 4 the call returns and the task waits.
        // Locks are taken runningTasks first, then pendingTasks.
        synchronized (runningTasks) {
            if (runningTasks.size() >= maxRunningTasks) {
                //运行中的任务数已达上限
                return;
            }
            synchronized (pendingTasks) {
                task = pendingTasks.poll();
            }
            if (task == null) {
                //没有任务，直接返回
                return;
            }
            runningTasks.add(task.info);
        }
        // state 3: task already uploaded successfully
        if (task.info.state == 3) {
            Log.i("UploadSDK", "engine add already success task:" + task.info);
            RainbowManager.post(new Runnable() {
                @Override
                public void run() {
                    if (task.listener != null) {
                        task.listener.onUploadProgress(task.info, 100, 100);
                        task.listener.onUploadSuccess(task.info);
                    }

                    synchronized (runningTasks) {
                        runningTasks.remove(task.info);
                    }
                    synchronized (masterMap) {
                        masterMap.remove(task.info);
                    }
                    startNextTask();
                }
            });
            return;
        }
        final UploadMasterInfo info = task.info;
        final OnUploadTaskListener listener = task.listener;

        UploadMaster master = new UploadMaster(info, executor);
        master.concurrency = maxThreadsPerTask;

        master.listener = new UploadMaster.OnUploadListener() {
            @Override
            public void onUploadSuccess(UploadMasterInfo uploadMasterInfo) {
                if (listener != null) {
                    listener.onUploadSuccess(uploadMasterInfo);
                }

                synchronized (runningTasks) {
                    runningTasks.remove(uploadMasterInfo);
                }
                synchronized (masterMap) {
                    masterMap.remove(uploadMasterInfo);
                }
                startNextTask();
            }

            @Override
            public void onUploadFailed(UploadMasterInfo uploadMasterInfo, String message) {
                if (listener != null) {
                    listener.onUploadFailed(uploadMasterInfo, message);
                }

                synchronized (runningTasks) {
                    runningTasks.remove(uploadMasterInfo);
                }
                synchronized (masterMap) {
                    masterMap.remove(uploadMasterInfo);
                }
                startNextTask();
            }

            @Override
            public void onUploadStopped(UploadMasterInfo uploadMasterInfo) {
                synchronized (runningTasks) {
                    runningTasks.remove(uploadMasterInfo);
                }
                synchronized (masterMap) {
                    masterMap.remove(uploadMasterInfo);
                }
                startNextTask();

                if (listener != null) {
                    listener.onUploadStopped(uploadMasterInfo);
                }
            }

            @Override
            public void onUploadProgress(UploadMasterInfo uploadMasterInfo, long totalSize, long uploadedSize) {
                if (listener != null) {
                    listener.onUploadProgress(uploadMasterInfo, totalSize, uploadedSize);
                }
            }

            @Override
            public void onUploadStart(UploadMasterInfo uploadMasterInfo) {
                if (listener != null) {
                    listener.onUploadStart(uploadMasterInfo);
                }
            }
        };
        executor.execute(master);
        synchronized (masterMap) {
            masterMap.put(task.info, master);
        }
    }
}
