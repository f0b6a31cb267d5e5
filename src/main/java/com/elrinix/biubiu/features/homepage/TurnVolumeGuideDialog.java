/*
 * Guide dialog that closes on the first touch release or when its auto-dismiss task runs, and
 * takes that task off ThreadUtil's queue whenever it is dismissed.
 */
package com.elrinix.biubiu.features.homepage;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.MotionEvent;

import com.elrinix.biubiu.R;
import com.elrinix.common.util.thread.ThreadUtil;

public final class TurnVolumeGuideDialog extends Dialog {

    /**
     * Cancels only while still showing, so a late run after the dialog closed does nothing.
     */
    public Runnable autoDismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (isShowing()) {
                cancel();
            }
        }
    };

    public TurnVolumeGuideDialog(@NonNull Context context) {
        super(context, R.style.guide_turn_volume_dialog);
        setContentView(R.layout.app_dialog_guide_turn_volume);
        setCancelable(true);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        switch (event.getAction()) {
            // Any finger lift closes the dialog and consumes the event; other actions get the
            // default handling.
            case MotionEvent.ACTION_UP: {
                if (isShowing()) {
                    cancel();
                }
                return true;
            }

            default: {
                return super.onTouchEvent(event);
            }
        }
    }

    @Override
    public void dismiss() {
        // Removing the task here also covers cancel(), which on Android ends in dismiss.
        super.dismiss();
        ThreadUtil.removeCallbacks(autoDismissRunnable);
    }
}
