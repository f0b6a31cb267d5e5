/*
 * Shows a recorded video in a looping player with a progress bar and lets the user try filters
 * from a panel. On confirm, it renders the chosen filter and the player's current effect into a
 * new temporary file through VideoEffectProcessor. videoPath starts equal to localPath and is
 * replaced by each processor output. The publish button sends videoPath, the video size and
 * duration, and the current background music id to the post page. On destroy the player, processor
 * and frame retriever are shut down, and files are deleted depending on the "delete" extra and on
 * whether processing produced a new file.
 */
package com.elrinix.biubiu.media.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeto.media.constant.FilterType;
import com.garbeto.media.facade.effect.VideoEffectProcessor;
import com.garbeto.media.facade.play.MagicPlayerView;
import com.garbeto.media.codec.FileUtils;
import com.garbeto.media.facade.effect.SpeedRamp;
import com.garbeto.media.facade.effect.TimeWarpSettings;
import com.garbeto.media.opengl.BitmapDrawer;
import com.elrinix.biubiu.media.video.bean.VideoPostEntity;
import com.elrinix.biubiu.media.video.ui.effect.SelectEffectView;
import com.elrinix.biubiu.media.video.ui.filter.FilterViewPanelController;
import com.elrinix.biubiu.media.video.ui.filter.model.FilterItem;
import com.elrinix.biubiu.media.video.utils.VideoFileUtils;
import com.elrinix.biubiu.media.video.utils.VideoFrameRetriever;
import com.elrinix.common.util.text.StringUtil;

import java.io.File;

/**
 * 预览页
 */

public class VideoPreviewActivity extends LFVideoBaseActivity implements SelectEffectView.OnPositionEndListener {
    private MagicPlayerView playerView;
    private boolean deleteSource;
    ProgressBar progressBar;
    ImageView backButton;
    TextView filterButton;
    ImageView publishButton;
    String videoPath;
    private String localPath;
    VideoFrameRetriever mediaInfo;
    FilterViewPanelController filterPanel;

    private long coverTime;
    private long duration;

    private FilterType filterType = FilterType.NONE;

    private VideoEffectProcessor effectProcessor;
    private int previousFilterIndex = -1;
    private int currentFilterIndex = -1;

    /**
     * This helper always passes delete=false, so a video opened through it keeps its source file
     * when the screen is destroyed.
     */
    public static void start(Activity context, int requestCode, String localPath) {
        Intent starter = new Intent(context, VideoPreviewActivity.class);
        starter.putExtra("localPath", localPath);
        starter.putExtra("delete", false);
        context.startActivityForResult(starter, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        Intent intent = getIntent();
        localPath = intent.getStringExtra("localPath");
        deleteSource = intent.getBooleanExtra("delete", false);
        videoPath = localPath;

        // Duration falls back to 0 if the retriever constructor throws, which leaves mediaInfo
        // null, or if the duration text is not a number, which leaves mediaInfo set because
        // NumberFormatException is a RuntimeException.
        try {
            mediaInfo = new VideoFrameRetriever(localPath);
            duration = Long.parseLong(mediaInfo.getDurationText());
        } catch (RuntimeException e) {
            duration = 0;
        }

        // scanFile reads videoPath, so it must run after videoPath is copied from localPath above.
        scanFile();

        playerView = findViewById(R.id.playerView);
        playerView.setLooping(true);
        playerView.setBackgroundColor(Color.BLACK);

        progressBar = findViewById(R.id.pb_play);

        backButton = findViewById(R.id.btnBack);
        filterButton = findViewById(R.id.btnFilter);
        publishButton = findViewById(R.id.btnPublish);
        // The drawing cache must be on so that onSureClick can capture this button's pixels as a
        // bitmap.
        publishButton.setDrawingCacheEnabled(true);

        filterPanel = new FilterViewPanelController(this);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        publishButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a retriever there is no width, height or duration, so publishing is
                // silently skipped.
                if (mediaInfo == null) {
                    return;
                }
                VideoPostEntity postData = new VideoPostEntity();
                postData.originPath = videoPath;
                try {
                    // If parsing fails, postData.duration keeps whatever default VideoPostEntity
                    // gives it.
                    postData.duration = Long.parseLong(mediaInfo.getDurationText());
                } catch (NumberFormatException e) {
                    //ignore
                }
                postData.originWidth = mediaInfo.getWidth();
                postData.originHeight = mediaInfo.getHeight();
                // The music id is copied only when MusicPlayer has a current track; otherwise
                // bgMusicId is left unset.
                boolean useBgMusic = MusicPlayer.getInstance().currentMusic != null;
                if (useBgMusic) {
                    postData.bgMusicId = MusicPlayer.getInstance().currentMusic.musicId;
                }

                VideoCameraManager.openUgcPostPage(VideoPreviewActivity.this, postData);
            }
        });

        playerView.setOnPlayListener(new MagicPlayerView.OnMagicPlayListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onProgress(double progress) {
                // The player reports a fraction, which is scaled to thousandths; for example 0.25
                // becomes 250.
                progressBar.setProgress((int) (progress * 1000));
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The buttons stay hidden while the panel is open and are shown again by
                // onCancelClick or onSureClick.
                filterButton.setVisibility(View.GONE);
                publishButton.setVisibility(View.GONE);
                filterPanel.show();
            }
        });

        filterPanel.listener = filterViewListener;
    }

    /**
     * Broadcasts a media-scanner request for the file at videoPath, so it is called again whenever
     * videoPath changes.
     */
    private void scanFile() {
        File file = new File(videoPath);
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        scanIntent.setData(uri);
        sendBroadcast(scanIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case RESULT_OK:
                // coverTime is taken only on RESULT_OK, defaulting to 0, whatever the requestCode.
                coverTime = data.getLongExtra("coverTime", 0);
                break;
            default:
                break;
        }
    }

    private FilterViewPanelController.OnFilterViewListener filterViewListener = new FilterViewPanelController.OnFilterViewListener() {

        @Override
        public void onFilterClick(FilterItem item) {
            // The filter is applied to the live preview at once and remembered for onSureClick.
            filterType = item.filterType;
            playerView.setFilterType(filterType);
        }

        @Override
        public void onCancelClick() {
            // null means no filter choice, so onSureClick will process only if the player has an
            // effect. This differs from the initial NONE, which still counts as a choice.
            filterType = null;
            playerView.setFilterType(FilterType.NONE);
            filterButton.setVisibility(View.VISIBLE);
            publishButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSureClick() {
            filterButton.setVisibility(View.VISIBLE);
            publishButton.setVisibility(View.VISIBLE);
            // The processor is created once and reused, so every effect field must be reset on
            // each confirm.
            if (effectProcessor == null) {
                effectProcessor = new VideoEffectProcessor(VideoPreviewActivity.this);
            }

            // reverse flag, slow effect (speedRamp), repeat effect (timeWarp)
            if (!playerView.hasEffect()) {
                // At most one effect is kept, with priority reverse, then slow, then repeat. The
                // other fields are cleared so settings from an earlier run do not carry over.
                effectProcessor.reverse = false;
                effectProcessor.speedRamp = null;
                effectProcessor.timeWarp = null;
            } else if (playerView.isReverse()) {
                effectProcessor.reverse = true;
                effectProcessor.speedRamp = null;
                effectProcessor.timeWarp = null;
            } else if (playerView.getSlowEffect() != null) {
                SpeedRamp speedRamp = playerView.getSlowEffect();
                if (speedRamp != null) {
                    effectProcessor.speedRamp = speedRamp;
                    effectProcessor.timeWarp = null;
                    effectProcessor.reverse = false;
                }
            } else if (playerView.getRepeatEffect() != null) {
                TimeWarpSettings timeWarpSettings = playerView.getRepeatEffect();
                if (timeWarpSettings != null) {
                    effectProcessor.timeWarp = timeWarpSettings;
                    effectProcessor.speedRamp = null;
                    effectProcessor.reverse = false;
                }
            }

            // The publish button's rendered image becomes previewBitmap and, when captured, is
            // wrapped in a BitmapDrawer given to the processor.
            publishButton.buildDrawingCache();
            Bitmap logoBmp = effectProcessor.previewBitmap = publishButton.getDrawingCache();
            if (effectProcessor.previewBitmap != null) {
                // drawer for the captured publish button bitmap
                effectProcessor.renderer = new BitmapDrawer();
                effectProcessor.renderer.setBitmap(logoBmp, false);
            }

            // Example: opening the screen and confirming at once leaves filterType NONE, which is
            // non-null, so processing runs with no mask. After a cancel, filterType is null and
            // processing runs only if the player has an effect.
            if (playerView.hasEffect()
                    || filterType != null) {
                FilterType selectFilterType = filterType == null ? FilterType.NONE : filterType;
                effectProcessor.filterType = selectFilterType;
                if (selectFilterType != FilterType.NONE) {
                    // The filter's lookup image is loaded from assets using its lookupPath.
                    effectProcessor.maskBitmap = FileUtils.readAssetBitmap(effectProcessor.context, selectFilterType.lookupPath);
                } else {
                    effectProcessor.maskBitmap = null;
                }
                effectProcessor.listener = effectListener;
                effectProcessor.inputPath = localPath;
                // Each run writes to a fresh temp file, and onFinished then points videoPath at
                // it.
                effectProcessor.setOutputPath(VideoFileUtils.createTempVideoFile(VideoPreviewActivity.this).getAbsolutePath());
                effectProcessor.start();
            }
        }
    };

    /**
     * Reverse jobs show a process message, while other jobs also disable the back button until the
     * job ends. Hiding is posted through runOnUiThread on every path.
     */
    private VideoEffectProcessor.EffectProcessorListener effectListener = new VideoEffectProcessor.EffectProcessorListener() {

        @Override
        public void onStart() {
            if (playerView.isReverse()) {
                showLoadingDialog(getString(R.string.video_dialog_process));
            } else {
                backButton.setEnabled(false);
                showLoadingDialog(null);
            }
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onFinished(String outputPath) {
            if (playerView.isReverse()) {
                hideLoading();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        backButton.setEnabled(true);
                        hideLoadingDialog();
                    }
                });
            }
            // After the first run, videoPath still equals localPath, so nothing is deleted. On a
            // second run videoPath holds the first output, which is deleted before being replaced,
            // so only the latest output is kept.
            if (!StringUtil.isEqual(localPath, videoPath)) {
                deleteProcessedFile();
            }

            // Publishing and the media scan now use the processed file.
            videoPath = outputPath;
            scanFile();
        }

        @Override
        public void onError() {
            // videoPath is left unchanged on failure, so publishing uses the previous file.
            Toast.makeText(VideoPreviewActivity.this, R.string.video_video_process_failed, Toast.LENGTH_SHORT).show();
            if (playerView.isReverse()) {
                hideLoading();
            } else {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        backButton.setEnabled(true);
                        hideLoadingDialog();
                    }
                });
            }
        }

        @Override
        public void onInterrupted() {
            // Same cleanup as onError but without a toast.
            if (playerView.isReverse()) {
                hideLoading();
            } else {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        backButton.setEnabled(true);
                        hideLoadingDialog();
                    }
                });
            }
        }
    };

    /**
     * Posts dialog hiding to the UI thread, so it can be called from any thread.
     */
    private void hideLoading() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                hideLoadingDialog();
            }
        });
    }

    @Override
    public void onPositionEnd() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The source at localPath is reloaded on every resume, so the preview shows the original
        // with the live filter rather than the processed output.
        playerView.setDataSource(localPath);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is stopped here and given its data source again in onResume.
        playerView.stop();
    }

    @Override
    protected void onDestroy() {
        // The processor is cancelled before the player is released.
        hideLoading();
        if (effectProcessor != null) {
            effectProcessor.cancel();
        }
        playerView.release();
        // With the delete flag, both the source and any output are removed; if the paths are
        // equal, the second delete finds no file and does nothing. Without the flag, only the
        // source is removed, and only when an output replaced it.
        if (deleteSource) {
            deleteLocalFile();
            deleteProcessedFile();
        } else if (!StringUtil.isEqual(localPath, videoPath)) {
            deleteLocalFile();
        }
        if (mediaInfo != null) {
            mediaInfo.release();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Does nothing for an empty path or a file that does not exist.
     */
    private void deleteLocalFile() {
        if (StringUtil.isNotEmpty(localPath)) {
            File caFile = new File(localPath);
            if (caFile.exists()) {
                caFile.delete();
            }
        }
    }

    /**
     * Removes whatever videoPath currently points at, which is the source itself while no
     * processing has finished.
     */
    public final void deleteProcessedFile() {
        if (StringUtil.isNotEmpty(videoPath)) {
            File caFile = new File(videoPath);
            if (caFile.exists()) {
                caFile.delete();
            }
        }
    }
}
