/*
 * Keeps a static registry of upload jobs: an in-memory map of running tasks by taskId that blocks
 * duplicate starts, one preferences file holding each unfinished job's JSON, and another holding
 * the id counter. UploadTask calls back into it to store, clear and deregister its job.
 */
package com.elrinix.biubiu.base.upload;

import com.elrinix.biubiu.base.AppGlobals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <strong>上传任务管理</strong>
 */
public final class UploadTaskManager {
    private static UploadPrefs taskPrefs;
    private static UploadPrefs idPrefs;
    private static Map<String, UploadTask> activeTasks;

    static {
        // Needs AppGlobals to supply a context before this class is first used.
        taskPrefs = new UploadPrefs(AppGlobals.getContext(), "upload_task_list");
        idPrefs = new UploadPrefs(AppGlobals.getContext(), "upload_task_id");
        activeTasks = new HashMap<>();
    }

    public static void enqueue(UploadRequest request) {
        synchronized (activeTasks) {
            if (!activeTasks.containsKey(request.taskId)) {
                UploadTask task = new UploadTask(request);
                activeTasks.put(request.taskId, task);
                UploadExecutor.execute(task);
            }
        }
    }

    /**
     * Returns the stored value and saves the next one: the first call returns "1" and stores "2".
     */
    static synchronized String nextId() {
        String id = idPrefs.prefs.getString("id", "1");
        int next = 1 + Integer.parseInt(id);
        idPrefs.put("id", String.valueOf(next));
        return id;
    }

    static void removeActive(String taskId) {
        synchronized (activeTasks) {
            activeTasks.remove(taskId);
        }
    }

    static void persist(UploadRequest request) {
        taskPrefs.put(request.taskId, request.toJson());
    }

    /**
     * Entries that fail to parse are deleted; the returned requests are not started and have no
     * callback until start is called.
     */
    public static List<UploadRequest> loadPersisted() {
        List<UploadRequest> tasks = new ArrayList<>();
        Map<String, ?> all = taskPrefs.prefs.getAll();
        if (all != null && all.size() > 0) {
            for (Map.Entry<String, ?> entry : all.entrySet()) {
                UploadRequest request = UploadRequest.fromJson((String)entry.getValue());
                if (request != null) {
                    tasks.add(request);
                } else {
                    taskPrefs.remove(entry.getKey());
                }
            }
        }
        return tasks;
    }

    public static void cancel(String taskId) {
        UploadTask task;
        synchronized (activeTasks) {
            // The task leaves the active map at once, so enqueueing the same id can start a second
            // run while this one is still stopping.
            task = activeTasks.remove(taskId);
        }
        if (task != null) {
            task.cancelled = true;
        }
    }

    public static void removePersisted(String taskId) {
        taskPrefs.remove(taskId);
    }
}
