/*
 * Implements IToast as a lazily created singleton that sends every request through a Handler on
 * the main looper. showToast wraps its arguments in a ToastMessage and posts message 1. The
 * handler then either shows a system Toast for text, or adds the custom view to the window manager
 * with one shared set of layout params and schedules message 2 to remove it. The windowManager and
 * view fields hold the one custom view on screen, so each new request first calls dismiss to clear
 * the previous one.
 */
package com.elrinix.biubiu.base.toast;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.elrinix.biubiu.R;
import com.elrinix.xlib.log.Logger;

/**
 * 文字用系统Toast显示，自定义view通过WindowManager显示
 */
final class WindowToast implements IToast {

    /**
     * Written once under the class lock in getInstance; volatile makes the fully built object
     * visible to threads that skip the lock.
     */
    private static volatile WindowToast instance = null;

    /**
     * Built once in the constructor and reused for every custom view added to a window.
     */
    private WindowManager.LayoutParams layoutParams;

    /**
     * Together with view, records where the current custom view was added; both are reset to null
     * by dismiss on the main thread.
     */
    private WindowManager windowManager;
    private View view;

    /**
     * Bound to the main looper so showing and removing always run on the UI thread, whatever
     * thread calls showToast.
     */
    private Handler handler = new ToastHandler(Looper.getMainLooper());

    final class ToastHandler extends Handler {
        ToastHandler(Looper looper) {
            super(looper);
        }

        /**
         * Message 1 carries a ToastMessage to show; message 2 removes the custom view; other codes
         * are ignored.
         */
        @Override
        public final void handleMessage(Message message) {
            ToastMessage toastMessage;
            switch (message.what) {
                case 1:
                    if (message.obj instanceof ToastMessage) {
                        toastMessage = (ToastMessage) message.obj;
                    } else {
                        toastMessage = null;
                    }
                    if (toastMessage != null) {
                        // Clears any custom view still shown, and its pending timeout, before
                        // showing the new request.
                        dismiss();
                        if (toastMessage != null && toastMessage.context != null) {
                            int duration = toastMessage.duration;
                            // Text durations are normalized to the two Toast constants, so any
                            // value other than LENGTH_LONG, e.g. 5, becomes LENGTH_SHORT; custom
                            // views take the duration as milliseconds, and zero or negative falls
                            // back to 2000.
                            if ((toastMessage.type) == (byte) 0) {
                                if (duration != Toast.LENGTH_LONG) {
                                    duration = Toast.LENGTH_SHORT;
                                }
                            } else if ((toastMessage.type) == (byte) 1 && duration <= 0) {
                                duration = 2000;
                            }
                            if ((toastMessage.type) == (byte) 0) {
                                Toast.makeText(toastMessage.context, toastMessage.text, duration).show();
                            } else if ((toastMessage.type) == (byte) 1) {
                                // For custom views the context is the Activity passed to
                                // showToast, so the view is added through that Activity's window
                                // manager.
                                windowManager = (WindowManager) toastMessage.context.getSystemService(Context.WINDOW_SERVICE);
                                view = toastMessage.view;
                                try {
                                    if (windowManager != null) {
                                        windowManager.addView(view, layoutParams);
                                        // Schedules message 2 after the duration in ms so the view
                                        // removes itself; if addView throws, no timeout is
                                        // scheduled and the error is only logged.
                                        handler.sendMessageDelayed(handler.obtainMessage(2), duration);
                                    }
                                } catch (Exception exception) {
                                    Logger.error("ToastManager", exception.getMessage());
                                }
                            }
                        }
                        message.obj = null;
                    }
                    return;
                case 2:
                    dismiss();
                    return;
                default:
            }
        }
    }

    @Override
    public final void dismiss() {
        // Off the main thread the removal is posted as message 2 instead of touching the window
        // directly.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(2));
            }
        } else {
            if (view != null && windowManager != null) {
                try {
                    windowManager.removeView(view);
                } catch (Exception exception) {
                    Logger.error("ToastManager", exception.getMessage());
                }
            }
            windowManager = null;
            view = null;
            // Drops any pending timeout so an earlier view's timer cannot remove a view shown
            // later.
            handler.removeMessages(2);
        }
    }

    @Override
    public final void showToast(Context context, String text, int duration) {
        if (context != null) {
            // Type 0 marks a text toast; the handler uses text and ignores view.
            sendToast(context, (byte) 0, text, null, duration);
        }
    }

    @Override
    public final void showToast(Activity activity, View view, int duration) {
        if (activity != null) {
            sendToast(activity, (byte) 1, null, view, duration);
        }
    }

    private void sendToast(Context context, byte type, String text, View view, int duration) {
        ToastMessage toastMessage = new ToastMessage(context, type, text, view, duration);
        Message message = handler.obtainMessage(1);
        message.obj = toastMessage;
        // Posted even when called on the main thread, so the toast appears on a later loop turn,
        // in request order.
        handler.sendMessage(message);
    }

    public static WindowToast getInstance() {
        if (instance == null) {
            synchronized (WindowToast.class) {
                if (instance == null) {
                    instance = new WindowToast();
                }
            }
        }
        return instance;
    }

    private WindowToast() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // Bottom offset of 64 dp converted to pixels and rounded: with density 3.0, 192.5 is
        // truncated to 192.
        layoutParams.y = (int) (Resources.getSystem().getDisplayMetrics().density * 64 + 0.5);
        layoutParams.setTitle("Toast");
        layoutParams.windowAnimations = R.style.toast_anim;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
        // The window never takes focus, touches outside it go to the windows behind, and the
        // screen stays on while it is shown.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    }

    /**
     * Payload of message 1; text is filled only for type 0 and view only for type 1.
     */
    final static class ToastMessage {
        Context context;
        byte type;
        String text;
        View view;
        int duration;

        ToastMessage(Context context, byte type, String text, View view, int duration) {
            this.context = context;
            this.type = type;
            this.text = text;
            this.view = view;
            this.duration = duration;
        }
    }
}
