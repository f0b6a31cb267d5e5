/*
 * Base for homepage promotion pop-ups, each shown at most once per instance. When remote config
 * reports an update, a background task loads the subclass's CMS data, decodes its single image and
 * queues a show message. Handling that message checks enabled, showAllowed, the bitmap and the
 * subclass's canShow before building and showing the dialog. A coordinator listens through
 * IDialogListener to pause other pop-ups while one is up and to react after dismissal. setEnabled
 * pauses or resumes a pending show, and release detaches from config updates and drops the
 * activity and image.
 */
package com.elrinix.biubiu.features.homepage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.elrinix.biubiu.base.uisupport.BasePromotionDialog;
import com.elrinix.biubiu.base.uisupport.RoundRectImageView;
import com.elrinix.biubiu.cms.CMSBitmapHelper;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.thread.ThreadUtil;
import com.elrinix.xlib.cms.CmsRemoteConfig;
import com.elrinix.xlib.cms.CmsResult;
import com.elrinix.xlib.cms.UpdateListener;

public abstract class AbsHomepageDialogHandler implements BasePromotionDialog.IPromotionListener, UpdateListener {
    /** 是否允许显示弹窗，弹窗显示后变为false */
    volatile boolean showAllowed = true;

    protected Activity activity;

    /**
     * Volatile because it is written by the background load and read when the show message is
     * handled.
     */
    protected volatile Bitmap bitmap;

    protected CmsResult cmsData;

    protected IDialogListener dialogListener;

    /** 读取数据后延迟显示弹窗 */
    Handler handler;
    /** 用于计算显示延迟的时间戳 */
    long shownTimestamp;

    /** 为false时暂停显示弹窗 */
    boolean enabled = true;

    /**
     * Callback for a coordinator: onShowDialog fires after the dialog is shown, and
     * onDissmissDialog after it closes.
     */
    public interface IDialogListener {
        void onDissmissDialog(AbsHomepageDialogHandler handler);
        void onShowDialog(AbsHomepageDialogHandler handler);
    }

    public AbsHomepageDialogHandler(Activity activity, IDialogListener listener) {
        this.activity = activity;
        dialogListener = listener;
    }

    /**
     * Only a change of state does anything, and only while the pop-up has not yet been shown and a
     * handler exists. Disabling drops a queued show, and enabling queues it again.
     */
    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (showAllowed && handler != null) {
                if (!this.enabled) {
                    handler.removeMessages(1);
                } else {
                    scheduleShow();
                }
            }
        }
    }

    /**
     * Keeps at least 3000 ms after shownTimestamp before showing. If that stamp was 1000 ms ago,
     * the delay is 2000; a stamp older than 3 s, or zero, gives a delay of 0. Any queued show is
     * removed first, so only one is pending.
     */
    private void scheduleShow() {
        int minInterval = 3000;
        handler.removeMessages(1);
        long timeLeft = System.currentTimeMillis() - shownTimestamp;
        long delay = minInterval - timeLeft;
        handler.sendEmptyMessageDelayed(1, delay >= 0 ? delay : 0);
    }

    @Override
    public void onUpdated() {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                cmsData = loadCmsData();
                if (cmsData != null) {
                    CMSBitmapHelper bitmapHelper = CMSBitmapHelper.getInstance();
                    CmsResult data = cmsData;
                    String key = getCmsKey();
                    // The dialog displays one image, so CMS data with more than one item ends the
                    // task with an exception; file 0 under the subclass key is decoded.
                    if (data.items.size() > 1) {
                        throw new RuntimeException("item size must be 1!!, current size is " + data.items.size());
                    }
                    bitmap = bitmapHelper.decodeBitmap(data.getFile(0, key));
                    // Queued even when decoding gave no bitmap; the message handler then skips the
                    // show.
                    scheduleShow();
                }
            }
        });
    }

    @Override
    public void onDissmissDialog() {
        if (dialogListener != null) {
            dialogListener.onDissmissDialog(this);
        }
    }

    /**
     * After this, queued shows are gone and the handler is null, so later setEnabled calls do
     * nothing. A message that still arrives finds no bitmap and does nothing.
     */
    public final void release() {
        CmsRemoteConfig.getInstance().removeListener(this);
        if (handler != null) {
            handler.removeMessages(1);
            handler = null;
        }
        bitmap = null;
        cmsData = null;
        activity = null;
    }

    protected abstract CmsResult loadCmsData();

    protected abstract String getCmsKey();

    protected abstract BasePromotionDialog.PromotionInfo getPromotionData();

    protected abstract boolean canShow();

    protected abstract void onDialogShown();

    /**
     * Returns false without showing when the subclass has no promotion data or no image was
     * decoded. Otherwise it fills the header image and the head and body texts, hiding empty ones.
     * It overrides button labels only when they are non-blank, then shows the dialog and notifies
     * the subclass and then the listener.
     */
    static boolean showDialog(AbsHomepageDialogHandler handler) {
        BasePromotionDialog.PromotionInfo promotionInfo = handler.getPromotionData();
        if (promotionInfo == null || handler.bitmap == null) {
            return false;
        }
        promotionInfo.icon = handler.bitmap;
        BasePromotionDialog dialog = new BasePromotionDialog(handler.activity);
        // The dialog reports its dismissal back to this handler's onDissmissDialog.
        dialog.listener = handler;

        // 填充弹窗内容
        if (promotionInfo != null) {
            Bitmap icon = promotionInfo.icon;
            RoundRectImageView ivHeader = dialog.ivHeader;
            ivHeader.setVisibility(icon == null ? View.GONE : View.VISIBLE);
            ivHeader.setImageBitmap(icon);
            String headText = promotionInfo.headText;
            BasePromotionDialog.setTextOrHide(dialog.headContent, headText);
            CharSequence bodyText = promotionInfo.bodyText;
            BasePromotionDialog.setTextOrHide(dialog.bodyContent, bodyText);
            String ensureText = promotionInfo.ensureText;
            if (!StringUtil.isBlank(ensureText)) {
                dialog.ensureButton.setText(ensureText);
            }
            String cancelText = promotionInfo.cancelText;
            if (!StringUtil.isBlank(cancelText)) {
                dialog.cancelButton.setText(cancelText);
            }
        }

        dialog.show();
        handler.onDialogShown();
        if (handler.dialogListener != null) {
            handler.dialogListener.onShowDialog(handler);
        }
        return true;
    }

    /**
     * The no-argument Handler constructor binds to the looper of the creating thread, so shows run
     * on that thread. Message 1 means "try to show".
     */
    static final class ShowHandler extends Handler {
        final AbsHomepageDialogHandler owner;

        ShowHandler(AbsHomepageDialogHandler owner) {
            super();
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1: {
                    if ((this.owner.enabled) && (this.owner.showAllowed) && (this.owner.bitmap != null) && (this.owner.canShow()) && (AbsHomepageDialogHandler.showDialog(this.owner))) {
                        // Cleared only after a successful show, so a failed attempt can be retried
                        // by a later message.
                        this.owner.showAllowed = false;
                    }

                    break;
                }
                default: {
                    break;
                }
            }
        }
    }
}
