/*
 * Downloads a video to local storage behind a progress dialog and reports a stats event per
 * outcome. The grant path in StoragePermissionCallback calls showDownloadDialog and then
 * parseAndDownload. That method resolves a url through VideoManager and hands it to a
 * DownloadBuilder, whose listener updates the dialog and calls Callback.onFinish or onFail. The
 * canceled flag is shared: the dialog's cancel handlers set it and the parse result checks it
 * before starting a download. reportResult resets timing and progress after each report.
 */
package com.elrinix.biubiu.features.post;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.dialog.DonutProgress;
import com.elrinix.biubiu.base.dialog.LoadingDialog;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.base.toast.ToastDispatcher;
import com.elrinix.biubiu.base.video.VideoManager;
import com.elrinix.biubiu.base.video.VideoSourceUrlBean;
import com.elrinix.biubiu.base.video.strategy.parse.VideoSourceParseManager;
import com.elrinix.biubiu.features.base.card.bean.VideoBean;
import com.elrinix.biubiu.features.videopage.download.DownloadBuilder;
import com.elrinix.biubiu.features.videopage.download.IBiuBiuVideoDownloadListener;
import com.elrinix.biubiu.features.videopage.model.VideoPageViewModel;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.thread.ThreadUtil;
import com.elrinix.common.util.device.DisplayUtil;

import java.util.HashMap;
import java.util.Map;

public final class VideoDownloader {
    Callback callback;
    Context context;
    VideoBean videoBean;
    /**
     * Starts true and is cleared when a watermarked download is reported missing; it stays false
     * for later saves on this instance, which then go straight to the HD url.
     */
    boolean waterVideoAvailable = true;
    boolean unusedFlag = false;
    /**
     * When not empty, it becomes the download directory and the success toast is skipped.
     */
    String savePath;
    String statsTag;
    String sourcePage;
    private String itemId;
    long startTime;
    LoadingDialog downloadDialog;
    DonutProgress progressView;
    private TextView tipsView;
    String tipText;
    /**
     * Read only while the dialog is first built, as is tipText, so changes after the first show
     * have no effect.
     */
    boolean cancelVisible = true;
    /**
     * Controls dismissal after success only; the failure paths dismiss the dialog whenever it
     * exists.
     */
    boolean dismissOnFinish = true;
    DownloadBuilder downloadTask;
    /**
     * Written by the dialog handlers and read in the parse result, which may run on another
     * thread; volatile makes the write visible there.
     */
    volatile boolean canceled;
    private final String resultSuccess = "success";
    private final String resultFailed = "failed";
    private final String resultCancel = "cancel";
    int maxProgress = 100;
    int progressPercent;
    int unusedCounter = 0;

    public VideoDownloader(Context context, String statsTag) {
        this.context = context;
        this.itemId = null;
        this.statsTag = statsTag;
    }

    /**
     * flag is passed unchanged to Callback.onFinish, and isWaterMark decides whether
     * chooseTargetUrl tries the watermark url first.
     */
    final void parseAndDownload(final int flag, final boolean fromShare, String videoUrl, final boolean isWaterMark) {
        VideoManager.parseVideo(videoBean.getVid(), videoUrl, videoBean.getExpire(), new VideoSourceParseManager.OnResultCallBack() {
            public final void onResult(final String vid, final String videoUrl) {
                // Results for a vid other than the current bean's are dropped, so a stale parse
                // cannot start a download for another video.
                if (VideoDownloader.this.videoBean != null && StringUtil.isEqual(VideoDownloader.this.videoBean.getVid(), vid)) {
                    // An empty resolved url goes through onError and is reported with cause
                    // "update_url".
                    if (StringUtil.isEmpty(videoUrl)) {
                        onError(vid, null, null);
                        return;
                    }
                    // A cancel during parsing ends silently here; the cancel handler has already
                    // dismissed the dialog and reported.
                    if (VideoDownloader.this.canceled) {
                        return;
                    }
                    VideoDownloader.this.downloadTask = new DownloadBuilder(VideoDownloader.this.context);
                    if (StringUtil.isNotEmpty(VideoDownloader.this.savePath)) {
                        VideoDownloader.this.downloadTask.saveDir = VideoDownloader.this.savePath;
                    }
                    VideoDownloader.this.downloadTask.download(vid, videoUrl, isWaterMark, new IBiuBiuVideoDownloadListener() {
                        public final void onStart(String vid, final long offset, final long total) {
                            ThreadUtil.post(2, new Runnable() {
                                public final void run() {
                                    if (!(total == 0 || VideoDownloader.this.progressView == null)) {
                                        VideoDownloader.this.progressView.setMax(100);
                                        // Multiplying before dividing keeps long precision: offset
                                        // 2500 of total 10000 gives 2500 * 100 / 10000 = 25. A
                                        // zero total is skipped so there is no division by zero.
                                        VideoDownloader.this.progressPercent = (int) (offset * VideoDownloader.this.maxProgress / total);
                                        VideoDownloader.this.progressView.setProgress(VideoDownloader.this.progressPercent);
                                    }
                                }
                            });
                        }

                        public final void onProgressUpdate(String vid, final long offset, final long total) {
                            ThreadUtil.post(2, new Runnable() {
                                public final void run() {
                                    if (!(total == 0 || VideoDownloader.this.progressView == null)) {
                                        VideoDownloader.this.progressPercent = (int) (offset * VideoDownloader.this.maxProgress / total);
                                        VideoDownloader.this.progressView.setProgress(VideoDownloader.this.progressPercent);
                                    }
                                }
                            });
                        }

                        public final void onFinish(final String vid, final String targetFile) {
                            ThreadUtil.post(2, new Runnable() {
                                public final void run() {
                                    if (VideoDownloader.this.callback != null) {
                                        VideoDownloader.this.callback.onFinish(targetFile, flag);
                                    }
                                    if (StringUtil.isEmpty(VideoDownloader.this.savePath)) {
                                        ToastDispatcher.showShort(VideoDownloader.this.context, VideoDownloader.this.context.getString(R.string.biu_video_save_success_text));
                                    }
                                    if (VideoDownloader.this.dismissOnFinish && VideoDownloader.this.downloadDialog != null) {
                                        VideoDownloader.this.downloadDialog.dismiss();
                                    }
                                    VideoDownloader.this.reportResult("success", null, fromShare);
                                }
                            });
                        }

                        // Cancel is reported by the dialog handlers, so nothing is done here.
                        public final void onCanceled(String vid) {
                        }

                        public final void onFailed(Exception e) {
                            ThreadUtil.post(2, new Runnable() {
                                public final void run() {
                                    ToastDispatcher.showShort(VideoDownloader.this.context, VideoDownloader.this.context.getString(R.string.biu_video_save_fail_text));
                                    if (VideoDownloader.this.callback != null) {
                                        VideoDownloader.this.callback.onFail();
                                    }
                                    if (VideoDownloader.this.downloadDialog != null) {
                                        VideoDownloader.this.downloadDialog.dismiss();
                                    }
                                    VideoDownloader.this.reportResult("failed", "download", fromShare);
                                }
                            });
                        }

                        public final void onWaterVideoNotFound() {
                            ThreadUtil.post(2, new Runnable() {
                                public final void run() {
                                    // No watermarked source: retry once with the plain play url
                                    VideoDownloader.this.waterVideoAvailable = false;
                                    if (VideoDownloader.this.videoBean != null) {
                                        // The retry passes isWaterMark false, so chooseTargetUrl
                                        // skips the watermark url this time.
                                        VideoDownloader.this.parseAndDownload(flag, fromShare, VideoPageViewModel.resolvePlayUrl(VideoDownloader.this.videoBean), false);
                                    } else {
                                        ToastDispatcher.showShort(VideoDownloader.this.context, VideoDownloader.this.context.getString(R.string.biu_video_save_fail_text));
                                        if (VideoDownloader.this.callback != null) {
                                            VideoDownloader.this.callback.onFail();
                                        }
                                        if (VideoDownloader.this.downloadDialog != null) {
                                            VideoDownloader.this.downloadDialog.dismiss();
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            }

            public final void onError(String vid, String errorMsg, String apiCode) {
                ThreadUtil.post(2, new Runnable() {
                    public final void run() {
                        ToastDispatcher.showShort(VideoDownloader.this.context, VideoDownloader.this.context.getString(R.string.biu_video_save_fail_text));
                        if (VideoDownloader.this.callback != null) {
                            VideoDownloader.this.callback.onFail();
                        }
                        if (VideoDownloader.this.downloadDialog != null) {
                            VideoDownloader.this.downloadDialog.dismiss();
                        }
                        VideoDownloader.this.reportResult("failed", "update_url", fromShare);
                    }
                });
            }

            // Fallback chain: the watermark url when requested, then the caller's choice, then
            // VideoManager's default. Example: isWaterMark false and a callback returning an empty
            // string yields VideoManager's pick; a null bean yields null.
            public final String chooseTargetUrl(VideoSourceUrlBean videoSourceUrlBean) {
                String videoWaterUrl = null;
                if (videoSourceUrlBean != null) {
                    if (isWaterMark) {
                        videoWaterUrl = videoSourceUrlBean.videoWaterUrl;
                    }
                    if (StringUtil.isEmpty(videoWaterUrl) && VideoDownloader.this.callback != null) {
                        videoWaterUrl = VideoDownloader.this.callback.chooseTargetUrl(videoSourceUrlBean);
                    }
                    if (StringUtil.isEmpty(videoWaterUrl)) {
                        videoWaterUrl = VideoManager.chooseTargetUrl(videoSourceUrlBean);
                    }
                }
                return videoWaterUrl;
            }
        });
    }

    /**
     * Builds the dialog once and reuses it; every call resets canceled, sets the progress and
     * shows the dialog if hidden.
     */
    public final void showDownloadDialog(final boolean fromShareToFriend, int progress) {
        this.canceled = false;
        if (this.downloadDialog == null) {
            this.downloadDialog = new LoadingDialog(this.context);
            View view = LayoutInflater.from(this.context).inflate(R.layout.save_video_layout, null);
            this.progressView = (DonutProgress) view.findViewById(R.id.pb_save);
            this.tipsView = (TextView) view.findViewById(R.id.tv_tips_text);
            // Fixed 134dp width.
            this.downloadDialog.setContentView(view, new ViewGroup.LayoutParams(DisplayUtil.dpToPx(134.0f), ViewGroup.LayoutParams.WRAP_CONTENT));
            this.downloadDialog.setCanceledOnTouchOutside(false);
            this.downloadDialog.setCancelable(false);
            this.downloadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Other keys pass through unhandled.
                    if (keyCode != KeyEvent.KEYCODE_BACK) {
                        return false;
                    }
                    // A Callback whose onCancel returns true keeps the download running; the back
                    // press is consumed either way since true is returned.
                    if (VideoDownloader.this.callback == null || !VideoDownloader.this.callback.onCancel()) {
                        VideoDownloader.this.canceled = true;
                        if (VideoDownloader.this.downloadTask != null) {
                            VideoDownloader.this.downloadTask.cancel();
                        }
                        dialog.dismiss();
                        VideoDownloader.this.reportResult("cancel", null, fromShareToFriend);
                    }
                    return true;
                }
            });
            // Unlike the back key, the cancel button does not consult Callback.onCancel and always
            // cancels.
            view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    VideoDownloader.this.canceled = true;
                    if (VideoDownloader.this.downloadTask != null) {
                        VideoDownloader.this.downloadTask.cancel();
                    }
                    VideoDownloader.this.downloadDialog.dismiss();
                    VideoDownloader.this.reportResult("cancel", null, fromShareToFriend);
                }
            });
            if (!this.cancelVisible) {
                view.findViewById(R.id.tv_cancel).setVisibility(View.GONE);
            }
            if (this.tipText != null) {
                this.tipsView.setText(this.tipText);
            }
            // Detaches the listener from the task on every dismissal, including after success.
            this.downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public final void onDismiss(DialogInterface dialog) {
                    if (VideoDownloader.this.downloadTask != null) {
                        VideoDownloader.this.downloadTask.listener = null;
                    }
                }
            });
        }
        if (this.progressView != null) {
            this.progressView.setProgress(progress);
        }
        if (!this.downloadDialog.isShowing()) {
            this.downloadDialog.show();
        }
    }

    public final void dismissDownloadDialog() {
        if (this.downloadDialog != null) {
            this.downloadDialog.dismiss();
        }
    }

    /**
     * "cause" is added only for failures; d_time is milliseconds since startTime, or 0 when
     * startTime is 0, and percent is the last computed progress. Both are reset afterwards, so a
     * second report for the same attempt shows 0.
     */
    final void reportResult(String result, String cause, boolean fromShareToFriend) {
        long duration = 0;
        if (this.startTime != 0) {
            duration = System.currentTimeMillis() - this.startTime;
        }
        Map<String, String> paramsMap = new HashMap();
        paramsMap.put("item_id", this.itemId);
        paramsMap.put("result", result);
        if (resultFailed.equals(result)) {
            paramsMap.put("cause", cause);
        }
        paramsMap.put("from_share", String.valueOf(fromShareToFriend));
        paramsMap.put("d_time", String.valueOf(duration));
        paramsMap.put("percent", String.valueOf(this.progressPercent));
        StatReporter.reportWithSpmClick(this.statsTag, this.sourcePage, null, paramsMap);
        this.startTime = 0;
        this.progressPercent = 0;
    }

    /**
     * onCancel returning true vetoes a back-press cancel; chooseTargetUrl is consulted after the
     * watermark url and before VideoManager's default.
     */
    public interface Callback {
        void onFinish(String path, int flag);

        void onFail();

        boolean onCancel();

        String chooseTargetUrl(VideoSourceUrlBean videoSourceUrlBean);
    }
}
