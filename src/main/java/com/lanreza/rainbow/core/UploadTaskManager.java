/*
 * Keeps the list of upload tasks and stores it in a single file, which is read back when the
 * singleton is built. New or retried tasks are matched against that list and then queued on the
 * UploadEngine. Each task is wrapped in a listener that updates its state, saves the list and
 * forwards the callbacks to the caller and to RainbowManager's global action listener. All list
 * changes and saves lock uploadTasks, and addUploadTask also locks the manager itself.
 */
package com.lanreza.rainbow.core;

import android.os.Environment;
import android.util.Log;

import com.lanreza.rainbow.OnUploadActionListener;
import com.lanreza.rainbow.RainbowManager;
import com.lanreza.rainbow.bean.UploadMasterInfo;
import com.lanreza.rainbow.bean.UploadSlaverInfo;
import com.lanreza.rainbow.service.UploadFileService;
import com.lanreza.rainbow.util.JsonUtils;
import com.lanreza.rainbow.util.LogUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 断点续传上传管理类
 * 单例模式
 * 操作uploadTasks使用 uploadTasks synchronized
 */
public class UploadTaskManager {

    /**
     * Volatile so that the double-checked locking in getInstance never shows another thread a
     * half-built manager.
     */
    private static volatile UploadTaskManager instance = null;
    public List<UploadMasterInfo> uploadTasks;
    /**
     * Stored as the first int of the storage file; new tasks take the pre-incremented value, so
     * with the default of 1 the first new id is 2.
     */
    private int nextTaskId = 1;
    private File storageFile;
    private static final String TAG4Log = "UploadSDK";
    public UploadEngine engine;

    public static UploadTaskManager getInstance() {
        if (null == instance) {
            synchronized (UploadTaskManager.class) {
                if (null == instance) {
                    instance = new UploadTaskManager();
                }
            }
        }
        return instance;
    }

    /**
     * The path is chosen like this: external storage only when RainbowManager is enabled and the
     * card is mounted, otherwise the app's files dir if the service context exists, otherwise a
     * bare relative file named "upload".
     */
    private UploadTaskManager() {
        String path = null;
        if (RainbowManager.getInstance().enabled) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  //外部储存sdcard
                path = Environment.getExternalStorageDirectory().getAbsolutePath();
            } else {   //内部存储
                if (UploadFileService.getAppContext() != null) {
                    path = UploadFileService.getAppContext().getFilesDir().getAbsolutePath();
                }
            }
        } else {
            if (UploadFileService.getAppContext() != null) {
                path = UploadFileService.getAppContext().getFilesDir().getAbsolutePath();
            }
        }
        if (null != path) {
            String dirPath = path + "/rainbow/";
            File dir = new File(dirPath);
            // The mkdirs result is not checked; if the directory can't be made, later reads and
            // writes fail and are only logged.
            dir.mkdirs();
            storageFile = new File(dirPath + "upload");
        } else {
            storageFile = new File("upload");
        }
        engine = new UploadEngine();
        uploadTasks = new ArrayList<>();

        // Must run after uploadTasks is created, because readFromStorage locks on and fills that
        // list.
        readFromStorage();
    }

    /**
     * 计算分片个数（每片 512KB）
     */
    public static int getChunkCount(long len) {
        // Lengths up to 512 KB, including 0 and negatives, give one chunk.
        if (len <= 524288L) {
            return 1;
        }
        // Ceiling division: 524289 bytes gives 2 chunks, and 1048576 bytes gives exactly 2.
        int chunkCount = len % 524288L == 0 ? (int) (len / 524288L) : (int) (len / 524288L) + 1;
        return chunkCount;
    }

    /**
     * 从磁盘中读取记录
     */
    private void readFromStorage() {
        DataInputStream din = null;
        try {
            din = new DataInputStream(new FileInputStream(storageFile));
            // File layout is one 4-byte int (nextTaskId) followed by the JSON task list up to the
            // end of the file, as written by saveToStorage.
            nextTaskId = din.readInt();
            byte[] jsonBuffer = new byte[din.available()];
            din.read(jsonBuffer);
            // Decoded with the platform default charset, which matches the plain getBytes() used
            // when saving.
            String json = new String(jsonBuffer);
            List<UploadMasterInfo> tasks = JsonUtils.fromJson(json, UploadMasterInfo.class);

            synchronized (uploadTasks) {
                uploadTasks.clear();
                for (UploadMasterInfo task : tasks) {
                    Map<String, UploadSlaverInfo> uploadFiles = task.uploadFiles;
                    for (Map.Entry<String, UploadSlaverInfo> entry : uploadFiles.entrySet()) {
                        File file = new File(entry.getValue().filePath);
                        // A task file that still exists and is non-empty but has no chunk count
                        // gets at least one chunk.
                        if (file.exists() && file.length() > 0 && entry.getValue().chunkNumber <= 0) {
                            entry.getValue().chunkNumber = 1;
                        }
                    }
                    // 未完成(3)的任务重新加载后标记为失败(4)
                    if (task.state != 3) {
                        task.state = 4;
                    }
                    // Tasks with an empty file map are dropped, so they are not written back on
                    // the next save.
                    if (uploadFiles.size() > 0) {
                        uploadTasks.add(task);
                    }
                }
            }

            LogUtils.info(TAG4Log, "readFromStorage mUploadTaskList.size=" + uploadTasks.size());
        } catch (Exception e) {
            LogUtils.error(TAG4Log, "readFromStorage error " + e.getMessage());
        } finally {
            if (din != null) {
                try {
                    din.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * 保存记录到磁盘中
     */
    public final void saveToStorage() {
        // Holding the list lock keeps the list from changing mid-serialization; addOrFindTask
        // calls this while already holding the same lock, which works because Java monitors are
        // reentrant.
        synchronized (uploadTasks) {
            DataOutputStream dout = null;
            try {
                // The whole file is rewritten on every save, not appended to.
                storageFile.delete();
                storageFile.createNewFile();
                byte[] task = JsonUtils.toJson(uploadTasks).getBytes();

                dout = new DataOutputStream(new FileOutputStream(storageFile));
                dout.writeInt(nextTaskId);
                dout.write(task);
                dout.flush();
            } catch (Exception e) {
                LogUtils.error(TAG4Log, "saveToStorage error " + e.getMessage());
            } finally {
                if (dout != null) {
                    try {
                        dout.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
        }
        Log.i(TAG4Log, "saveUploadInfoToStorage");
    }

    /**
     * 外部调用，增加上传任务，加入等待队列
     * 任务加入列表
     *
     * @return taskId
     */
    public synchronized int addUploadTask(final UploadMasterInfo task, final UploadEngine.OnUploadTaskListener listener) {
        boolean isRetry = false;
        // A positive id counts as a retry even when it isn't in the list yet; addOrFindTask then
        // adds it under that id.
        if (task.taskId <= 0) {
            task.taskId = ++nextTaskId;
        } else {
            isRetry = true;
        }

        // From here on the stored instance is used, which may be a different object from the one
        // passed in.
        final UploadMasterInfo taskInfo = addOrFindTask(task);

        UploadEngine.OnUploadTaskListener trackingListener = new UploadEngine.OnUploadTaskListener() {
            @Override
            public void onUploadStart(UploadMasterInfo task) {
                // State 2 is saved only after the caller's listener has run.
                task.state = 2;

                if (listener != null) {
                    listener.onUploadStart(task);
                }
                saveToStorage();
            }

            @Override
            public void onUploadProgress(UploadMasterInfo task, long length, long current) {
                if (listener != null) {
                    listener.onUploadProgress(task, length, current);
                }
            }

            @Override
            public void onUploadSuccess(UploadMasterInfo task) {
                // The global success callback fires only on the first move to state 3; a repeated
                // success on a finished task saves but does not notify again.
                int preState = task.state;
                task.state = 3;

                // Saving before and after the caller's listener persists the new state even if the
                // listener throws, and also keeps any changes the listener makes to the task.
                saveToStorage();
                if (listener != null) {
                    listener.onUploadSuccess(task);
                }
                saveToStorage();

                Log.i(TAG4Log, "onUploadSuccess preState:" + preState + ", task:" + task);
                if (preState != 3) {
                    OnUploadActionListener actionListener = RainbowManager.getInstance().actionListener;
                    if (actionListener != null) {
                        actionListener.onUploadSuccess(task);
                    }
                }
            }

            @Override
            public void onUploadFailed(UploadMasterInfo task, String error) {
                task.state = 4;

                saveToStorage();
                if (listener != null) {
                    listener.onUploadFailed(task, error);
                }
                saveToStorage();

                OnUploadActionListener actionListener = RainbowManager.getInstance().actionListener;
                if (actionListener != null) {
                    actionListener.onUploadFailed(task, error);
                }
            }

            @Override
            public void onUploadStopped(UploadMasterInfo task) {
                task.state = 5;

                if (listener != null) {
                    listener.onUploadStopped(task);
                }
                saveToStorage();
            }
        };

        Log.i(TAG4Log, "addUploadTask isRetry=" + isRetry + ", taskInfo=" + taskInfo);
        if (isRetry) {
            // Each retry of a known id bumps the retry count and saves it at once.
            taskInfo.taskRetryTimes++;
            saveToStorage();
        }

        // Tasks already in state 3 skip onStartUploadTask but are still queued below if the engine
        // doesn't hold them.
        if (taskInfo.state != 3) {
            OnUploadActionListener actionListener = RainbowManager.getInstance().actionListener;
            if (actionListener != null) {
                actionListener.onStartUploadTask(taskInfo);
            }
        }

        // If the engine already runs or queues this task, the first listener stays in place and
        // this call's trackingListener is dropped.
        if (!engine.isRunning(taskInfo) && !engine.isPending(taskInfo)) {
            // The engine's pending queue is locked while the new entry is added.
            synchronized (engine.pendingTasks) {
                UploadEngine.PendingTask pendingTask = engine.new PendingTask();
                pendingTask.info = taskInfo;
                pendingTask.listener = trackingListener;
                engine.pendingTasks.add(pendingTask);
            }
            engine.startNextTask();
        } else {
            Log.i(TAG4Log, "engine addUploadTask repeat task:" + taskInfo);
        }
        // Returns the stored task's id, which for a new task is the id assigned above.
        return taskInfo.taskId;
    }

    /**
     * Finds a task by id with a linear scan; on a miss it appends the given object, saves, and
     * fires onAddUploadTask, so that callback runs while the list lock is held.
     */
    private UploadMasterInfo addOrFindTask(final UploadMasterInfo task) {
        UploadMasterInfo taskInfo = null;
        synchronized (uploadTasks) {
            for (UploadMasterInfo uploadTask : uploadTasks) {
                if (uploadTask.taskId == task.taskId) {
                    taskInfo = uploadTask;
                    break;
                }
            }
            if (taskInfo == null) {
                uploadTasks.add(task);
                taskInfo = task;
                saveToStorage();

                OnUploadActionListener actionListener = RainbowManager.getInstance().actionListener;
                if(actionListener!=null){
                    actionListener.onAddUploadTask(task);
                }
            }
        }
        return taskInfo;
    }

}
