/*
 * Routes SDK work items by message code to task objects on a Handler bound to the main thread. The
 * constructor registers one task instance per task class. ConfigTask and ActivateTask are each
 * registered under two codes, so their start and timeout messages share one instance's state.
 * Messages posted through the Handler run on the main looper. reportError and logEvent instead
 * call handleMessage directly, so their tasks start on whatever thread calls them.
 */
package com.alvoro.attr.sdk.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alvoro.attr.sdk.AttrTracker;
import com.alvoro.attr.sdk.data.Constants;
import com.alvoro.attr.sdk.core.task.ActivateTask;
import com.alvoro.attr.sdk.core.task.ConfigTask;
import com.alvoro.attr.sdk.core.task.DauTask;
import com.alvoro.attr.sdk.core.task.ErrorTask;
import com.alvoro.attr.sdk.core.task.EventTask;

public final class Dispatcher extends Handler {
    /**
     * Keyed by Message.what. The task classes supply codes 0 through 6, and handleMessage ignores
     * any code with no entry.
     */
    private final SparseArray<MessageTask> tasks = new SparseArray<>();
    public AttrTracker.OnAttrListener listener;

    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialization makes that creation happen once.
     */
    private static final class InstanceHolder {
        private static final Dispatcher instance = new Dispatcher();
    }

    private Dispatcher() {
        // Bound to the main looper, so posted and delayed messages run on the UI thread whichever
        // thread sends them.
        super(Looper.getMainLooper());

        ConfigTask configTask = new ConfigTask();
        tasks.put(ConfigTask.FETCH_CONFIG, configTask);
        tasks.put(ConfigTask.CONFIG_TIMEOUT, configTask);

        ActivateTask activateTask = new ActivateTask();
        tasks.put(ActivateTask.PERFORM_ACTIVATE, activateTask);
        tasks.put(ActivateTask.TIMEOUT, activateTask);

        tasks.put(DauTask.UPLOAD_DAU, new DauTask());
        tasks.put(ErrorTask.UPLOAD_ERROR, new ErrorTask());
        tasks.put(EventTask.LOG_EVENT, new EventTask());
    }

    public static Dispatcher getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void handleMessage(Message message) {
        MessageTask task = tasks.get(message.what);
        if (task != null) {
            task.handle(message);
        }
    }

    public interface MessageTask {
        void handle(Message message);
    }

    public void reportError(String errCode, String errInfo) {
        Message message = Message.obtain();
        message.what = ErrorTask.UPLOAD_ERROR;
        message.getData().putString("error_code", errCode);
        message.getData().putString("error_info", errInfo);
        // Runs the error task synchronously on the caller's thread instead of queueing the
        // message.
        handleMessage(message);
    }

    public void logEvent(String eventCode, String event, String eventType) {
        // Events are dropped unless debug mode is on and a utdid has been set; EventTask checks
        // debug mode again.
        if (!Constants.debugEnabled || TextUtils.isEmpty(SdkState.deviceInfo.utdid)) {
            return;
        }
        Message message = Message.obtain();
        message.what = EventTask.LOG_EVENT;
        message.getData().putString("event_code", eventCode);
        message.getData().putString("event_log", event);
        message.getData().putString("event_type", eventType);
        handleMessage(message);
    }
}
