package com.elrinix.biubiu.floatwindow.impl.upload.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.features.base.card.bean.CardBean;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.features.videopage.VideoPageHelper;
import com.elrinix.biubiu.floatwindow.base.FloatWindowManager;
import com.elrinix.biubiu.floatwindow.base.IFloatWindow;
import com.elrinix.biubiu.floatwindow.impl.upload.BaseFloatWindowManager;
import com.elrinix.biubiu.floatwindow.impl.upload.uploading.UploadShareTopLayout;
import com.elrinix.biubiu.ugc.db.entity.UgcTask;

/**
 * 上传结果悬浮窗（类型2）：上传结束时显示在当前页面顶部。
 * A finished upload shows its share buttons and a tap opens the posted video; a failed upload
 * only says so and a tap closes it. The card of a finished upload goes into CardBeanCache, so the
 * video page can show it before the feed has it.
 */
public final class UploadResultWindow extends BaseFloatWindowManager<UploadResultWindow.ResultWindowMirror>
        implements IFloatWindow {

    private static final String SOURCE_TAG = "biu.uploadpopup.0.0";

    /**
     * 上传结束的任务
     */
    private UgcTask resultTask;

    @Override
    public ResultWindowMirror createMirror(Activity targetActivity) {
        return new ResultWindowMirror(targetActivity);
    }

    @Override
    public void update(Object target) {
        if (null != target && target instanceof UgcTask) {
            resultTask = (UgcTask) target;
            CardBean cardBean = resultTask.getResultData();
            if (resultTask.isComplete() && cardBean != null && !TextUtils.isEmpty(cardBean.getId())) {
                CardBeanCache.getInstance().cardBeans.put(cardBean.getId(), cardBean);
            }
            if (null != currentMirror) {
                currentMirror.bind(resultTask);
            }
        }
    }

    @Override
    public void dismissAll() {
        super.dismissAll();
        resultTask = null;
    }

    /**
     * One per Activity, holding that Activity's WindowManager, view and layout params.
     */
    final class ResultWindowMirror implements BaseFloatWindowManager.InnerMirror {
        private final Activity activity;
        // 窗口管理器
        private WindowManager windowManager;
        // 窗口布局参数
        private WindowManager.LayoutParams layoutParams;
        // 根View
        private View rootView;
        // 结果文案
        private TextView resultView;
        // 分享按钮
        private UploadShareTopLayout shareLayout;
        private final VideoShareHandler shareHandler = new VideoShareHandler();
        // 是否已经show过
        private boolean shown = false;

        ResultWindowMirror(Activity targetActivity) {
            activity = targetActivity;
            windowManager = (WindowManager) targetActivity.getSystemService(Context.WINDOW_SERVICE);
            layoutParams = new WindowManager.LayoutParams();

            rootView = LayoutInflater.from(targetActivity).inflate(R.layout.window_float_upload_result, null);
            resultView = (TextView) rootView.findViewById(R.id.upload_result_text);
            shareLayout = (UploadShareTopLayout) rootView.findViewById(R.id.upload_result_share);
            shareLayout.setShareClickListener(shareHandler);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UgcTask task = resultTask;
                    if (task != null && task.isComplete() && task.getResultData() != null) {
                        VideoPageHelper.openVideoPageWithItem(SOURCE_TAG, task.getResultData().getId());
                    }
                    FloatWindowManager.getInstance().dismissWindow(2);
                }
            });
            bind(resultTask);
        }

        void bind(UgcTask task) {
            if (task != null && task.isComplete() && task.getResultData() != null) {
                CardBean cardBean = task.getResultData();
                CardEntity cardEntity = new CardEntity();
                cardEntity.setItemId(cardBean.getId());
                cardEntity.setCardBean(cardBean);
                shareHandler.bind(cardEntity, activity, SOURCE_TAG);
                shareLayout.setCardBean(cardBean, SOURCE_TAG);
                shareLayout.setVisibility(View.VISIBLE);
                resultView.setText(R.string.upload_result_success);
            } else {
                shareLayout.setVisibility(View.GONE);
                resultView.setText(R.string.upload_result_fail);
            }
        }

        @Override
        public void copyFrom(Object other) {
            ResultWindowMirror vmPrime = (ResultWindowMirror) other;
            if (vmPrime != null) {
                this.layoutParams.copyFrom(vmPrime.layoutParams);
            } else {
                // Full width at the top; touches outside the window still reach the Activity.
                layoutParams.format = PixelFormat.TRANSLUCENT;
                layoutParams.gravity = Gravity.TOP;
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            }
            bind(resultTask);
        }

        @Override
        public void show(boolean animation) {
            if (shown) {
                windowManager.updateViewLayout(rootView, layoutParams);
            } else {
                layoutParams.windowAnimations = animation ? android.R.style.Animation_Toast : -1;
                windowManager.addView(rootView, layoutParams);
                shown = true;
            }
        }

        @Override
        public void dismiss(boolean animation) {
            if (shown) {
                windowManager.removeView(rootView);
                shown = false;
            }
        }
    }
}
