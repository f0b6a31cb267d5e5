/*
 * Runs one upload step as a template: handle() saves the task and listener, reports INIT then
 * RUNNING, then calls the subclass's upload(). Subclasses report through sendResponse, sendState
 * or updateStateAndSend, which copy the current state and getType() into a UgcHandlerResponse and
 * post it to a main-looper Handler. The listener is therefore called on the main thread even when
 * upload callbacks arrive on other threads.
 */
package com.elrinix.biubiu.ugc.core;

import android.os.Handler;
import android.os.Looper;

import com.elrinix.biubiu.ugc.db.entity.UgcTask;

public abstract class BaseUploadHandler implements IUgcUploadHandler {
    protected UgcUploadState state = UgcUploadState.INIT;
    protected IUgcUploadListener listener;
    protected UgcTask task;
    // delivers responses to the listener on the main thread
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg != null && msg.obj != null && msg.obj instanceof UgcHandlerResponse) {
                UgcHandlerResponse response = (UgcHandlerResponse) msg.obj;
                if (listener != null) {
                    listener.onUploadResult(task, response);
                }
            }
        }
    };

    @Override
    public void handle(UgcTask uploadTask, IUgcUploadListener listener) {
        this.task = uploadTask;
        this.listener = listener;
        state = UgcUploadState.INIT;
        // Each sendResponse builds its response at once from the current state, so the INIT
        // message stays INIT even though state becomes RUNNING before it is delivered.
        sendResponse((UgcHandlerResponse.ResponseData) null);
        state = UgcUploadState.RUNNING;
        sendResponse((UgcHandlerResponse.ResponseData) null);
        upload();
    }

    public abstract void upload();

    public abstract UgcUploadType getType();

    protected final void sendResponse(UgcHandlerResponse.ResponseData responseData) {
        UgcHandlerResponse response = new UgcHandlerResponse();
        response.setHandlerState(state);
        response.setType(getType());
        android.os.Message msg = android.os.Message.obtain();
        msg.obj = response;
        response.setResponseData(responseData);
        handler.sendMessage(msg);
    }

    protected final void sendState(UgcUploadState state) {
        updateStateAndSend(state, null);
    }

    protected final void updateStateAndSend(UgcUploadState state, UgcHandlerResponse.ResponseData responseData) {
        this.state = state;
        sendResponse(responseData);
    }
}
