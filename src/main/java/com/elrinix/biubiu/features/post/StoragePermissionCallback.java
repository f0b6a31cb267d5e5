/*
 * Continues the save flow once the storage permission request returns. A grant passes a free-space
 * check and a data check, then opens the progress dialog and starts parseAndDownload. A denial or
 * a failed check shows a failure toast, calls the downloader callback's onFail if one is set, and
 * reports "failed" with its own cause.
 */
package com.elrinix.biubiu.features.post;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.toast.ToastDispatcher;
import com.elrinix.biubiu.media.video.utils.VideoFileUtils;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.xlib.permission.PermissionManager;
import com.elrinix.xlib.permission.common.PermType;

final class StoragePermissionCallback implements PermissionManager.IPermRequestCallBack {
    final VideoDownloader downloader;
    final int mode;
    final boolean fromShare;

    /**
     * Fixes mode at -1 and fromShare at false; both are forwarded unchanged to parseAndDownload
     * and reportResult.
     */
    StoragePermissionCallback(VideoDownloader downloader) {
        this.downloader = downloader;
        this.mode = -1;
        this.fromShare = false;
    }

    public final void onRequestDone(PermType permType, boolean result, boolean isFirstReq) {
        // Results for any other permission type are ignored.
        switch (permType) {
            case STORAGE:
                if (result) {
                    VideoDownloader downloader = this.downloader;
                    int mode = this.mode;
                    boolean fromShare = this.fromShare;
                    // Each failed check ends with a toast, onFail and a report with its own cause,
                    // "no_space" or "data_invalid", then breaks before anything is downloaded.
                    if (!VideoFileUtils.hasEnoughStorage()) {
                        ToastDispatcher.showShort(downloader.context,
                                downloader.context.getResources().getString(R.string.biu_video_save_fail_no_space_text));
                        if (downloader.callback != null) {
                            downloader.callback.onFail();
                        }
                        downloader.reportResult("failed", "no_space", fromShare);
                        break;
                    }
                    if (downloader.videoBean == null) {
                        ToastDispatcher.showShort(downloader.context,
                                downloader.context.getResources().getString(R.string.biu_video_save_fail_text));
                        if (downloader.callback != null) {
                            downloader.callback.onFail();
                        }
                        downloader.reportResult("failed", "data_invalid", fromShare);
                        break;
                    }
                    // Shown before parsing starts because it resets canceled and creates the
                    // progress view that the download listener updates.
                    downloader.showDownloadDialog(fromShare, 0);
                    // Prefer the watermarked source while it is still known to exist
                    if (StringUtil.isNotBlank(downloader.videoBean.getVideoWaterUrl()) && downloader.waterVideoAvailable) {
                        downloader.parseAndDownload(mode, fromShare, downloader.videoBean.getVideoWaterUrl(), true);
                        break;
                    }
                    // The HD url is used when there is no watermark url or an earlier attempt
                    // found the watermarked video missing.
                    downloader.parseAndDownload(mode, fromShare, downloader.videoBean.getVideoHdUrl(), false);
                    break;
                }
                // Reached only when the permission is denied; reported with cause "no_grant".
                ToastDispatcher.showShort(this.downloader.context,
                        this.downloader.context.getResources().getString(R.string.biu_video_save_fail_text));
                if (this.downloader.callback != null) {
                    this.downloader.callback.onFail();
                }
                this.downloader.reportResult("failed", "no_grant", this.fromShare);
                break;
            default:
                break;
        }
    }
}
