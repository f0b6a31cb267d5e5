/*
 * Saves a card's video to device storage behind a modal progress dialog and reports how each
 * attempt ended. startDownload checks the network, storage permission, free space and the video
 * bean, shows the dialog, and picks the watermarked or HD URL. downloadFromUrl resolves that URL
 * through VideoManager, runs a DownloadBuilder task, and turns its callbacks into progress,
 * dismissal, listener calls and stats, retrying without the watermark when that source is missing.
 * The per-attempt fields are shared by these callbacks and the cancel button. reportSaveResult
 * sends the outcome and resets timing and progress.
 */
package com.elrinix.biubiu.features.videopage.download;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.dialog.DonutProgress;
import com.elrinix.biubiu.base.dialog.LoadingDialog;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.base.toast.ToastDispatcher;
import com.elrinix.biubiu.base.video.VideoSourceUrlBean;
import com.elrinix.biubiu.base.video.VideoManager;
import com.elrinix.biubiu.base.video.strategy.parse.VideoSourceParseManager;
import com.elrinix.biubiu.features.base.card.bean.VideoBean;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.features.videopage.model.VideoPageViewModel;
import com.elrinix.biubiu.media.video.utils.VideoFileUtils;
import com.elrinix.common.util.net.NetworkUtil;
import com.elrinix.common.util.thread.ThreadUtil;
import com.elrinix.common.util.device.DisplayUtil;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.xlib.permission.PermissionManager;
import com.elrinix.xlib.permission.common.PermType;

import java.util.HashMap;
import java.util.Map;

public final class VideoDownloadManager {
    /**
     * Values for the result field of the save report.
     */
    private final String successResult = "success";
    private final String failedResult = "failed";
    private final String cancelResult = "cancel";
    Context context;
    /**
     * Start of the current save attempt; it is 0 after a report, which makes any further report
     * show d_time 0.
     */
    private long startTime;
    /**
     * Last progress percent shown, sent along with the report.
     */
    int percent;
    /**
     * When true, the file goes to VideoFileUtils.getStorageDirPath() and the success toast is
     * skipped.
     */
    boolean fromShare;
    CardEntity cardEntity;
    private String pageName;

    OnDownloadListener listener;

    /**
     * The latest task started; the cancel button and the dialog dismissal act on it.
     */
    DownloadBuilder currentTask;

    /**
     * Set by the cancel button and cleared at each startDownload; a URL resolved after cancelling
     * starts no download.
     */
    volatile boolean canceled;

    /**
     * Created together with loadingDialog the first time it is needed and reused afterwards.
     */
    DonutProgress progressBar;
    LoadingDialog loadingDialog;

    /**
     * Cleared when the watermarked video is missing; while false, startDownload goes straight to
     * the HD URL.
     */
    boolean waterMarkAllowed = true;

    public VideoDownloadManager(final Context context, final String pageName) {
        this.context = context;
        this.pageName = pageName;
    }

    /**
     * Fields are reset first so that every report from this attempt carries fresh timing and a
     * zero starting percent.
     */
    public final void startDownload(final CardEntity cardEntity, boolean fromShare, OnDownloadListener listener) {
        this.cardEntity = cardEntity;
        this.listener = listener;
        this.fromShare = fromShare;

        startTime = System.currentTimeMillis();
        percent = 0;
        canceled = false;

        // Without a network only a toast is shown, and the failure is reported with cause no_net.
        if (!NetworkUtil.isNetworkConnected()) {
            ToastDispatcher.showShort(context, context.getResources().getString(R.string.network_no_connection));

            reportSaveResult(failedResult, "no_net", this.fromShare);
            return;
        }

        PermissionManager.IPermRequestCallBack callBack =
                new PermissionManager.IPermRequestCallBack() {
                    @Override
                    public void onRequestDone(PermType type, boolean isGranted, boolean forbid) {
                        // Only the storage request is handled; other permission types fall through
                        // and are ignored.
                        switch (type) {
                            case STORAGE:
                                if (isGranted) {
                                    if (!VideoFileUtils.hasEnoughStorage()) {
                                        ToastDispatcher.showShort(context, context.getResources().getString(R.string.biu_video_save_fail_no_space_text));

                                        reportSaveResult(failedResult, "no_space", VideoDownloadManager.this.fromShare);
                                        return;
                                    }

                                    // The video bean comes from the card given to startDownload;
                                    // without it the save fails as data_invalid.
                                    VideoBean videoItem = VideoDownloadManager.this.cardEntity.getCardBean().getVideo();

                                    if (videoItem == null) {
                                        ToastDispatcher.showShort(context, context.getResources().getString(R.string.biu_video_save_fail_text));

                                        reportSaveResult(failedResult, "data_invalid", VideoDownloadManager.this.fromShare);
                                        return;
                                    }

                                    // 弹起loading
                                    if (loadingDialog == null) {
                                        // The dialog and its listeners are built once per manager
                                        // and reused, so the listeners read fields such as
                                        // currentTask at click time instead of holding one task.
                                        loadingDialog = new LoadingDialog(context);

                                        View view = LayoutInflater.from(context).inflate(R.layout.save_video_layout, null);
                                        VideoDownloadManager.this.progressBar = view.findViewById(R.id.pb_save);
                                        int width = DisplayUtil.dpToPx(134.0F);
                                        loadingDialog.setContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

                                        loadingDialog.setCancelable(false);
                                        loadingDialog.setCanceledOnTouchOutside(false);

                                        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Marks the attempt cancelled first so a URL still
                                                // being resolved is ignored when it arrives, then
                                                // cancels any task already running.
                                                canceled = true;
                                                if (currentTask != null) {
                                                    currentTask.cancel();
                                                }

                                                loadingDialog.dismiss();

                                                reportSaveResult(cancelResult, null, VideoDownloadManager.this.fromShare);
                                            }
                                        });

                                        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                // Runs on every dismiss, including after success and
                                                // failure, and clears the task's listener field.
                                                if (currentTask != null) {
                                                    currentTask.listener = null;
                                                }
                                            }
                                        });
                                    }

                                    // Reset because the progress ring is reused from earlier
                                    // saves.
                                    progressBar.setProgress(0);
                                    loadingDialog.show();

                                    // Uses the watermarked source first when it is present and not
                                    // disabled; otherwise uses the HD URL.
                                    if (StringUtil.isNotEmpty(videoItem.getVideoWaterUrl()) && waterMarkAllowed) {
                                        downloadFromUrl(videoItem, videoItem.getVideoWaterUrl(), true);
                                    } else {
                                        downloadFromUrl(videoItem, videoItem.getVideoHdUrl(), false);
                                    }
                                } else {
                                    reportSaveResult(failedResult, "no_grant", VideoDownloadManager.this.fromShare);
                                }

                                break;
                            default:
                                break;
                        }
                    }
                };

        PermissionManager permMgr = PermissionManager.getInstance();
        // Requests storage; the callback above continues the save when the result arrives.
        permMgr.addRequest(new PermissionManager.PermissionRequest(PermType.STORAGE, false, callBack));
        permMgr.start(context);
    }

    /**
     * Resolves a playable URL for the video, then starts a DownloadBuilder task and maps its
     * callbacks to progress updates, dialog dismissal, the caller's listener and the save report;
     * useWaterMark also decides which URL chooseTargetUrl prefers.
     */
    final void downloadFromUrl(final VideoBean video, String url, final boolean useWaterMark) {
        VideoManager.parseVideo(video.getVid(), url, video.getExpire(), new VideoSourceParseManager.OnResultCallBack() {
            @Override
            public void onResult(final String vid, final String url) {
                // Results for another vid are ignored; an empty URL is treated as a resolve error
                // and reported as update_url.
                if (video != null && StringUtil.isEqual(video.getVid(), vid)) {
                    if (StringUtil.isEmpty(url)) {
                        this.onError(vid, null, null);
                        return;
                    }

                    // Checked before the task is created, so a save cancelled while resolving
                    // starts nothing and reports nothing more; the cancel click already reported
                    // it.
                    if (canceled) {
                        return;
                    }

                    currentTask = new DownloadBuilder(context);

                    // Shared saves go to the directory from VideoFileUtils.getStorageDirPath().
                    if (VideoDownloadManager.this.fromShare) {
                        //设置自定义保存发送路径
                        currentTask.saveDir = VideoFileUtils.getStorageDirPath();
                    }

                    currentTask.download(vid, url, useWaterMark, new IBiuBiuVideoDownloadListener() {
                        @Override
                        public void onStart(String url, final long completedSize, final long contentSize) {
                            // UI work is posted through ThreadUtil here and in each callback
                            // below.
                            ThreadUtil.post(2, new Runnable() {
                                @Override
                                public void run() {
                                    if (contentSize != 0 && progressBar != null) {
                                        progressBar.setMax(100);
                                        // Multiplying in long avoids overflow before the division:
                                        // 3,500,000 of 10,000,000 bytes gives 35.
                                        VideoDownloadManager.this.percent = (int) (completedSize * 100 / contentSize);
                                        progressBar.setProgress(percent);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onProgressUpdate(String url, final long completedSize, final long contentSize) {
                            ThreadUtil.post(2, new Runnable() {
                                @Override
                                public void run() {
                                    if (contentSize != 0 && progressBar != null) {
                                        VideoDownloadManager.this.percent = (int) (completedSize * 100 / contentSize);
                                        progressBar.setProgress(percent);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFinish(String url, final String path) {
                            ThreadUtil.post(2, new Runnable() {
                                @Override
                                public void run() {
                                    // Toast only for a plain save; a shared save hands the saved
                                    // path to the listener.
                                    if (!fromShare) {
                                        ToastDispatcher.showShort(context, context.getString(R.string.biu_video_save_success_text));
                                    }

                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }

                                    if (listener != null) {
                                        listener.onSuccess(path);
                                    }

                                    reportSaveResult(successResult, null, fromShare);
                                }
                            });
                        }

                        // Left empty; the cancel button already dismisses the dialog and reports
                        // the cancel.
                        @Override
                        public void onCanceled(String url) {
                        }

                        @Override
                        public void onFailed(Exception e) {
                            ThreadUtil.post(2, new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }

                                    reportSaveResult(failedResult, "download", fromShare);

                                    if (listener != null) {
                                        listener.onFail();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onWaterVideoNotFound() {
                            ThreadUtil.post(2, new Runnable() {
                                @Override
                                public void run() {
                                    // Disables the watermark for this manager and retries with the
                                    // URL from VideoPageViewModel.resolvePlayUrl. The dialog stays
                                    // up and startTime is not reset, so d_time covers both
                                    // attempts.
                                    waterMarkAllowed = false;
                                    if (video!=null){
                                        downloadFromUrl(video, VideoPageViewModel.resolvePlayUrl(video), false);
                                    }else{
                                        ToastDispatcher.showShort(context,context.getString(R.string.biu_video_save_fail_text));
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                        }
                                    }

                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onError(String vid, String errCode, String errMsg) {
                ThreadUtil.post(2, new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }

                        // Covers both resolve errors and the empty-URL case routed here from
                        // onResult.
                        reportSaveResult(failedResult, "update_url", fromShare);

                        if (listener != null) {
                            listener.onFail();
                        }
                    }
                });
            }

            @Override
            public String chooseTargetUrl(VideoSourceUrlBean bean) {
                // For watermark downloads the bean's watermarked URL is used when present;
                // otherwise VideoManager.chooseTargetUrl picks one. A null bean gives null.
                String targetUrl = null;
                if (bean != null) {
                    targetUrl = useWaterMark ? bean.videoWaterUrl : null;
                    if (StringUtil.isEmpty(targetUrl)) {
                        targetUrl = VideoManager.chooseTargetUrl(bean);
                    }
                }
                return targetUrl;
            }
        });
    }

    public interface OnDownloadListener {
        void onSuccess(String path);

        void onFail();
    }

    /**
     * Sends one click stat for the save outcome, adds cause only for failures, then clears
     * startTime and percent so the next attempt starts fresh.
     */
    final void reportSaveResult(final String result, final String cause, boolean fromShare) {
        long duration = 0;
        // startTime 0 means this attempt was already reported, so d_time is 0.
        if (startTime != 0) {
            duration = System.currentTimeMillis() - startTime;
        }

        Map<String, String> map = new HashMap<>();
        map.put("item_id", cardEntity.getItemId());
        map.put("result", result);
        if (failedResult.equals(result)) {
            map.put("cause", cause);
        }
        map.put("from_share", String.valueOf(fromShare));
        map.put("d_time", String.valueOf(duration));
        map.put("percent", String.valueOf(percent));

        // The event id is derived from pageName through StatReporter.replaceLastSegment with
        // more.save_result.
        StatReporter.reportWithSpmClick("103",
                StatReporter.replaceLastSegment(pageName, "more.save_result"), null, map);

        // 重置
        startTime = 0;
        percent = 0;
    }
}
