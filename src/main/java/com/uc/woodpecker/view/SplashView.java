/*
 * Reports the view's first completed draw to a listener. After each dispatchDraw, a runnable is
 * posted to a Handler on the drawing thread. The first time that runnable runs with a listener
 * set, it calls onFirstDraw and clears isFristDraw, so later draws report nothing.
 */
package com.uc.woodpecker.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SplashView extends RelativeLayout {

    private boolean isFristDraw = true;

    private onSplashShowListener listener;
    public SplashView(Context context) {
        super(context);
    }

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public SplashView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void  setListener(onSplashShowListener listener){
       this.listener = listener;
    }
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Handler handler = new Handler();
        // Posting defers the callback until after the current draw pass. If no listener is set
        // yet, the flag stays true and a later draw can still report.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(isFristDraw && listener!=null){
                    listener.onFirstDraw();
                    isFristDraw =false;
                }
            }
        });
    }


    public interface onSplashShowListener{

        void onFirstDraw();
    }
}
