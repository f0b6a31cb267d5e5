/*
 * Runs queued upload tasks one at a time through an ordered list of upload handlers. startHandler
 * posts the handler's work through ThreadUtil, and the handler reports back through
 * onUploadResult. A success moves the task to the next handler. A failure, or a success from the
 * last handler, sets FINISH and starts the next queued task. Each state change is also sent as a
 * MANAGER-type response through a main-thread Handler. Both that path and handler reports reach
 * every registered listener, paired with the current task.
 */
package com.elrinix.biubiu.ugc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elrinix.biubiu.ugc.core.IUgcUploadHandler;
import com.elrinix.biubiu.ugc.core.IUgcUploadListener;
import com.elrinix.biubiu.ugc.core.UgcHandlerResponse;
import com.elrinix.biubiu.ugc.core.UgcUploadState;
import com.elrinix.biubiu.ugc.core.UgcUploadType;
import com.elrinix.biubiu.ugc.db.entity.UgcTask;
import com.elrinix.common.util.thread.ThreadUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 过程过程入口管理类
 * handler生命周期由此类管理
 */

public class UgcUploadQueueManager implements IUgcUploadListener {

    /**
     * 是否忙碌
     *
     * @return 工作处于忙碌当中
     */
    public final boolean isBusy() {
        // Busy means any state other than INIT or FINISH, for example RUNNING.
        if (state != UgcUploadState.INIT && state != UgcUploadState.FINISH) {
            return true;
        }
        return false;
    }

    private volatile static UgcUploadQueueManager sInstance;

    private UgcUploadQueueManager() {
    }

    public static UgcUploadQueueManager getInstance() {
        if (sInstance == null) {
            synchronized (UgcUploadQueueManager.class) {
                if (sInstance == null) {
                    sInstance = new UgcUploadQueueManager();
                }
            }
        }
        return sInstance;
    }

    private static final UgcUploadType managerType = UgcUploadType.MANAGER;

    // Data.

    UgcUploadState state = UgcUploadState.INIT;

    private IUgcUploadHandler currentHandler;
    UgcTask currentTask;
    /**
     * Delivers the responses posted by setState on the main thread, paired with currentTask as it
     * is at delivery time.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            if (msg != null && msg.obj != null && msg.obj instanceof UgcHandlerResponse) {
                UgcHandlerResponse handlerResponse = (UgcHandlerResponse) msg.obj;
                dispatchResponse(handlerResponse);
            }
        }
    };

    // Listener.

    List<IUgcUploadListener> listeners = new LinkedList<>();

    // Task queue.

    Queue<UgcTask> taskQueue = new ConcurrentLinkedQueue<>();

    public List<IUgcUploadHandler> handlers = new ArrayList<>();

    /**
     * currentHandler is recorded before the work is posted, so onUploadResult can find the next
     * handler. The state switches to RUNNING right after posting, while handle may still be
     * waiting to run on another thread.
     */
    final void startHandler(final IUgcUploadHandler uploadHandler) {
        currentHandler = uploadHandler;
        ThreadUtil.post(1, new Runnable() {
            @Override
            public final void run() {
                uploadHandler.handle(currentTask, UgcUploadQueueManager.this);
            }
        });
        setState(UgcUploadState.RUNNING);
    }

    /**
     * The field changes immediately, but listeners hear about it later through the main-thread
     * Handler.
     */
    final void setState(UgcUploadState uploadState) {
        this.state = uploadState;

        UgcHandlerResponse handlerResponse = new UgcHandlerResponse();
        handlerResponse.setHandlerState(uploadState);
        handlerResponse.setType(managerType);

        Message message = Message.obtain();
        message.obj = handlerResponse;
        handler.sendMessage(message);
    }

    /**
     * Removes the finished head and starts the first handler on the next task. When the queue is
     * now empty, currentTask becomes null and nothing starts.
     */
    private synchronized void nextTask() {
        taskQueue.poll();
        this.currentTask = taskQueue.peek();
        if (this.currentTask != null) {
            IUgcUploadHandler nextHandler = handlers.get(0);
            startHandler(nextHandler);
        }
    }

    /**
     * Null listeners are removed along the way. Responses with a null state are not delivered.
     * Every listener receives currentTask, not the task the handler reported.
     */
    private void dispatchResponse(UgcHandlerResponse ugcHandlerResponse) {
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        Iterator<IUgcUploadListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            IUgcUploadListener listener = iterator.next();
            if (listener == null) {
                iterator.remove();
            }
            if (listener != null && ugcHandlerResponse != null
                    && ugcHandlerResponse.getState() != null) {
                listener.onUploadResult(currentTask, ugcHandlerResponse);
            }
        }
    }


    @Override
    public void onUploadResult(UgcTask task, UgcHandlerResponse ugcHandlerResponse) {
        // Handler reports reach listeners directly on the reporting thread, unlike the state
        // responses from setState, which go through the main thread.
        dispatchResponse(ugcHandlerResponse);

        switch (ugcHandlerResponse.getState()) {
            case UPLOAD_SUCCEDD: // 成功，启动下一个hanlder
                IUgcUploadHandler uploadHandler = currentHandler;
                // The next handler is the one after the current handler in the list. With 3
                // handlers and the last one at index 2, index becomes 3, which equals the size, so
                // the task is finished.
                int index = handlers.indexOf(uploadHandler) + 1;
                if (index == handlers.size()) {
                    // 所有的流程完毕
                    setState(UgcUploadState.FINISH);
                    nextTask();
                } else {
                    startHandler(handlers.get(index));
                }
                break;
            case UPLOAD_FAIL: // 失败
                setState(UgcUploadState.FINISH);
                nextTask();
                break;
            case RUNNING:
            case INIT:
            case FINISH:
            default:
                // do nothing
                break;
        }
    }

}
