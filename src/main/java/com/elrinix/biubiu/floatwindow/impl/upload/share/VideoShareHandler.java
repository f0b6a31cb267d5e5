/*
 * Share listener that, once bound to a card, a context and a source tag, reports share taps and
 * shares a card's video as a local file. onShareByVideoFile tries three paths in order: a plain
 * card share for menu key 101 when remote config allows it, a file already present in the video
 * storage directory, then a download whose callback shares the downloaded path. bind must be
 * called before any click; with no card bound, both handlers do nothing.
 */
package com.elrinix.biubiu.floatwindow.impl.upload.share;

import android.content.Context;
import android.text.TextUtils;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.menu.ShareContent;
import com.elrinix.biubiu.base.share.ShareController;
import com.elrinix.biubiu.base.share.ShareEntity;
import com.elrinix.biubiu.base.toast.ToastDispatcher;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.features.base.centre.interact.InteractCentre;
import com.elrinix.biubiu.features.base.centre.interact.InteractDataEntity;
import com.elrinix.biubiu.features.videopage.download.DownloadBuilder;
import com.elrinix.biubiu.features.videopage.download.VideoDownloadManager;
import com.elrinix.biubiu.media.video.utils.VideoFileUtils;
import com.elrinix.biubiu.ugc.utils.CardConverter;
import com.elrinix.xlib.cms.CmsRemoteConfig;

import java.io.File;

public final class VideoShareHandler implements ShareContent.IShareClickListener {
    /**
     * Read only in onFail as a fallback file to share; nothing in this class assigns it.
     */
    String savedFilePath;
    private Context context;
    private String sourceTag;
    private CardEntity cardEntity;

    public final void bind(CardEntity cardEntity, Context context, String sourceTag) {
        this.cardEntity = cardEntity;
        this.context = context;
        this.sourceTag = sourceTag;
    }

    @Override
    public final void onShareItemClick(int menuKey) {
        if (cardEntity != null) {
            // Every share tap is reported to InteractCentre, whatever the menu key.
            InteractDataEntity interactData = CardConverter.toInteractData(cardEntity);
            InteractCentre.getInstance().postShare(interactData);
        }
    }

    @Override
    public final void onShareByVideoFile(final int menuKey) {
        if (cardEntity != null) {
            // Menu key 101 is the key UploadShareTopLayout sends for its first share item; remote
            // config decides whether that key shares a file.
            if (101 == menuKey) {
                String camsStyle = CmsRemoteConfig.getInstance().getResult("share_style_config").getValue("Whatsapp");
                // A missing config value or "1" shares the card without a video file; any other
                // value falls through to the file path below.
                if (camsStyle == null || "1".equalsIgnoreCase(camsStyle)) {
                    ShareController.getInstance().share(context, menuKey, CardConverter.toShareBean(cardEntity.getCardBean(), sourceTag));
                    return;
                }
            }
            try {
                String videoDir = VideoFileUtils.getStorageDirPath();
                // A null storage directory ends the share with a no-space toast and no download is
                // attempted.
                if (videoDir == null) {
                    ToastDispatcher.showShort(context, context.getResources().getString(R.string.video_show_tip_no_space));
                    return;
                }
                // The file name is derived from the video id, so a file downloaded earlier for the
                // same video is found and reused instead of downloaded again.
                final String fileName = DownloadBuilder.buildFileName(cardEntity.getCardBean().getVideo().getVid());
                File file = new File(videoDir, fileName);
                // An existing file is shared straight away with its absolute path set on the share
                // entity.
                if (file.exists()) {
                    ShareEntity shareEntity = CardConverter.toShareBean(cardEntity.getCardBean(), sourceTag);
                    shareEntity.videoPath = file.getAbsolutePath();
                    ShareController.getInstance().share(context, menuKey, shareEntity);
                    return;
                }
            } catch (Exception ignore) {
            }
            // The callbacks capture menuKey, which is why the parameter is final, and they share
            // through the same context and source tag bound earlier.
            new VideoDownloadManager(context, sourceTag).startDownload(cardEntity, true, new VideoDownloadManager.OnDownloadListener() {
                @Override
                public final void onSuccess(String path) {
                    ShareEntity shareEntity = CardConverter.toShareBean(cardEntity.getCardBean(), sourceTag);
                    shareEntity.videoPath = path;
                    ShareController.getInstance().share(context, menuKey, shareEntity);
                }

                @Override
                public final void onFail() {
                    // A failed download shows a toast unless savedFilePath was set by other code,
                    // in which case that file is shared instead.
                    if (TextUtils.isEmpty(savedFilePath)) {
                        ToastDispatcher.showShort(context, context.getString(R.string.biu_video_save_fail_text));
                    } else {
                        ShareEntity shareEntity = CardConverter.toShareBean(cardEntity.getCardBean(), sourceTag);
                        shareEntity.videoPath = savedFilePath;
                        ShareController.getInstance().share(context, menuKey, shareEntity);
                    }

                }
            });
        }
    }

}
