/*
 * Queues permission requests and runs them one at a time. addRequest collects requests, one per
 * permission type, until start is called with an Activity. processNext then removes the head of
 * the queue and wraps it in a PermRequest whose granted, denied and canceled callbacks report to
 * the caller and call processNext again. A permission already stored as granted is reported at
 * once; any other is handed to a new PermStateMachine. The singleton listens for the machine's
 * FINISH event to drop its reference, and isRunning stays true until the queue drains.
 */
package com.elrinix.xlib.permission;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elrinix.xlib.permission.common.PermType;
import com.elrinix.xlib.permission.state.PermStateMachine;
import com.elrinix.xlib.permission.state.PermissionChecker;
import com.elrinix.xlib.permission.statemachine.IMachineEventListener;
import com.elrinix.xlib.permission.statemachine.MachineEvent;
import com.elrinix.xlib.permission.statemachine.StateMachine;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限请求管理器
 */
public final class PermissionManager implements IMachineEventListener {
    /**
     * This is the machine for the request in flight, reset to null on FINISH. While a machine is
     * still marked running, processNext reports the next ungranted request as denied instead of
     * starting another.
     */
    public StateMachine stateMachine = null;
    /**
     * Set by start and cleared only when processNext finds the queue empty; while it is true,
     * addRequest ignores new requests.
     */
    private boolean isRunning;
    List<PermissionRequest> pendingRequests = new ArrayList<>();
    private Context appContext;

    public final static class PermissionRequest {

        /**
         * 请求权限类型
         */
        PermType permType;
        /**
         * 前置提示文本
         */
        String tipsText;
        /**
         * 是否使用引导弹窗
         */
        boolean useGuide;

        /**
         * 权限回调接口
         */
        IPermRequestCallBack callback;

        public PermissionRequest(PermType request, boolean useGuide, IPermRequestCallBack callback) {
            this.permType = request;
            this.useGuide = useGuide;
            this.callback = callback;
        }

        /**
         * Two requests are equal when their types are equal, so contains in addRequest lets at
         * most one request per type into the queue; with a null type only identity counts.
         */
        @Override
        public boolean equals(Object obj) {
            if (permType == null) {
                return super.equals(obj);
            }
            if (!(obj instanceof PermissionRequest)) {
                return false;
            }
            PermissionRequest target = (PermissionRequest) obj;
            return this.permType.equals(target.permType);
        }

        @Override
        public int hashCode() {
            return permType == null ? super.hashCode() : permType.hashCode();
        }
    }

    public interface IPermRequestCallBack {

        /**
         * isLast is read when the callback fires, after this request has already left the queue.
         * For a queue of A then B, A reports false while B is still pending, and B reports true.
         */
        public void onRequestDone(PermType permType, boolean isSuccess, boolean isLast);
    }


    private PermissionManager() {
        // Intentionally empty
    }

    public static PermissionManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static final class InstanceHolder {
        private static final PermissionManager INSTANCE = new PermissionManager();
    }

    @Override
    public void onMachineEvent(StateMachine machine, MachineEvent eventFlag) {
        switch (eventFlag) {
            case FINISH: {
                this.stateMachine = null;
            }
            break;
            default:
                break;
        }
    }

    /**
     * Ignored while a run is in progress and for a null type. A later request of an already queued
     * type is dropped, so the first one's callback and guide setting are kept.
     */
    public PermissionManager addRequest(PermissionRequest permissionRequest) {
        if (!isRunning) {
            if (permissionRequest.permType == null) {
                return this;
            }

            if (!pendingRequests.contains(permissionRequest)) {
                pendingRequests.add(permissionRequest);
            }
        }
        return this;
    }

    /**
     * Throws unless given an Activity, because processNext and the state machine cast the context
     * to Activity. The application context is kept separately for the preference lookups.
     */
    public void start(final Context context) {
        if (!(context instanceof Activity)) {
            throw new RuntimeException("context must be instanceof Activity");
        }
        appContext = context.getApplicationContext();
        isRunning = true;
        processNext(context);
    }

    /**
     * Each outcome callback calls this method again, so the queue is walked by chained callbacks.
     * An already granted permission runs its callback synchronously, so several granted requests
     * in a row nest on the same stack.
     */
    final void processNext(final Context context) {
        if (pendingRequests.isEmpty()) {
            isRunning = false;
            return;
        }

        final PermissionRequest request = pendingRequests.remove(0);

        if (request == null || context == null) {
            return;
        }

        PermRequest.Builder builder = new PermRequest.Builder(context);

        builder.config.permType = request.permType;
        builder.config.grantedCallback = new Runnable() {
            @Override
            public void run() {
                if (request.callback != null) {
                    request.callback.onRequestDone(request.permType, true, pendingRequests.isEmpty());
                }
                processNext(context);
            }
        };
        builder.config.deniedCallback = new Runnable() {
            @Override
            public void run() {
                if (request.callback != null) {
                    request.callback.onRequestDone(request.permType, false, pendingRequests.isEmpty());
                }
                processNext(context);
            }
        };
        builder.config.canceledCallback = new Runnable() {
            @Override
            public void run() {
                if (request.callback != null) {
                    request.callback.onRequestDone(request.permType, false, pendingRequests.isEmpty());
                }
                processNext(context);

            }
        };

        if (request.useGuide) {
            builder.config.useGuideDialog = true;
        }

        if ((!TextUtils.isEmpty(request.tipsText))) {
            builder.config.tipsText = request.tipsText;
        }

        PermRequest config = builder.config;
        if (config == null || config.permType == null || !(config.context instanceof Activity)) {
            Log.e("PermissionManager", "Invalid params!");
            return;
        }

        // The check reads the stored state, not the live system one. On Android 6.0 and later, a
        // type never saved by PermissionStates.saveState therefore counts as not granted and goes
        // to the machine.
        if (PermissionChecker.isGranted(appContext, config.permType)) {
            // Already granted, no state machine needed
            if (config.grantedCallback != null) {
                config.grantedCallback.run();
            }
        } else {
            if (stateMachine != null && stateMachine.running) {
                // Another request is in progress, treat this one as denied
                if (config.deniedCallback != null) {
                    config.deniedCallback.run();
                }
            } else {
                // A new machine is made per request and given the application context. The
                // Activity travels inside the config sent with event 1, which the init state uses
                // to pick the first step.
                stateMachine = new PermStateMachine(appContext);
                stateMachine.listener = this;
                stateMachine.start();

                stateMachine.sendDelayed(1, config, 0L);
            }
        }
    }


}
