/*
 * Preview page for one local video passed in as a serialized LocalMedia extra. It shows the first
 * frame fitted to the screen, and a tap on the center toggles VideoView playback while the top and
 * bottom bars slide out during play and back in when paused or finished. Videos over the
 * configured limit send the main button to BiuBiuVideoEditActivity for clipping. Shorter ones are
 * re-encoded in full by Mp4CutTranscoder into a temp file that then opens in VideoPreviewActivity.
 * The temp file is deleted on back, restart or an interrupted transcode.
 */
package com.elrinix.biubiu.media.video;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.garbeto.media.shortvideo.transcode.cut.Mp4CutTranscoder;
import com.elrinix.biubiu.media.video.biubiu.BiuBiuVideoEditActivity;
import com.elrinix.biubiu.media.video.config.VideoConfig;
import com.elrinix.biubiu.media.video.ui.video.bean.FunctionConfig;
import com.elrinix.biubiu.media.video.ui.video.bean.LocalMedia;
import com.elrinix.biubiu.media.video.ui.video.observable.MediaSelectSubject;
import com.elrinix.biubiu.media.video.utils.DensityUtil;
import com.elrinix.biubiu.media.video.utils.VideoFileUtils;
import com.elrinix.biubiu.media.video.utils.VideoFrameRetriever;
import com.elrinix.common.util.text.StringUtil;

import java.io.File;

/**
 * 视频预览页面
 */
public class VideoShowActivity extends LFVideoBaseActivity implements View.OnClickListener {

    VideoView videoView;
    /**
     * Shows the video's first frame over the VideoView until playback starts, and the completion
     * listener shows it again.
     */
    ImageView coverImage;
    private FrameLayout centerLayout;
    private ImageView playButton;
    private RelativeLayout bottomLayout;
    private RelativeLayout topLayout;
    private TextView clipButton;
    private TextView editButton;
    /**
     * Absolute path of the latest transcode's temp file. It stays set after deletion, so deleting
     * again finds no file and does nothing.
     */
    private String outputPath;
    private String videoPath;
    /**
     * True from a successful transcoder start until onFinished or onInterrupted, and while it is
     * set, taps on the center area neither start nor pause playback.
     */
    boolean transcoding;
    private Mp4CutTranscoder transcoder;
    /**
     * Set by onPause only when the video was playing, so onResume restarts it once and then clears
     * the flag.
     */
    private boolean resumeOnReturn;
    /**
     * True when the video exceeds the duration limit, in which case the main button opens the
     * editor instead of transcoding.
     */
    private boolean clipMode;
    private VideoFrameRetriever frameHelper;
    /**
     * Shared by both bar animations: true slides the bars out, false slides them in.
     */
    private boolean controlsHidden = false;
    /**
     * Main-looper handler for the delayed cover hide, and onDestroy clears its pending posts.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private LocalMedia localMedia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_show);
        localMedia = (LocalMedia) getIntent().getSerializableExtra("localMedia");
        if (localMedia == null) {
            localMedia = new LocalMedia();
        }
        videoPath = localMedia.sourcePath;
        if (!new File(videoPath).exists()) {
            Toast.makeText(this, R.string.video_show_tip_file_not_exist, Toast.LENGTH_SHORT).show();
            finish();
        }
        ImageView closeButton = (ImageView) findViewById(R.id.lf_image_close);
        videoView = (VideoView) findViewById(R.id.videoView);

        LinearLayout leftLayout = (LinearLayout) findViewById(R.id.id_left_layout_0);
        TextView tvTip = (TextView) findViewById(R.id.id_tv_tip_left_layout_0);
        TextView tvEditTip = (TextView) findViewById(R.id.id_tv_tip_left_layout_edit);
        centerLayout = (FrameLayout) findViewById(R.id.id_center_layout);
        clipButton = (TextView) findViewById(R.id.id_left_layout_1);
        TextView tvTitle = (TextView) findViewById(R.id.video_preview_title);
        tvTitle.setText(R.string.video_preview_title);
        editButton = (TextView) findViewById(R.id.id_tv_edit);
        clipButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        coverImage = (ImageView) findViewById(R.id.id_first_image);
        playButton = (ImageView) findViewById(R.id.id_iv_play);
        bottomLayout = (RelativeLayout) findViewById(R.id.id_bottom_layout);
        topLayout = (RelativeLayout) findViewById(R.id.id_top_layout);
        topLayout.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
        bottomLayout.setVisibility(View.VISIBLE);

        // Adding 500 lets a video slightly over the default maximum still count as short. With a
        // maximum of 15000, a duration of 15400 stays in the direct-transcode branch, while 15600
        // switches to clip mode.
        if (localMedia.duration > FunctionConfig.defaultMaxDuration + 500L) {
            String tip = getString(R.string.video_edit_maxtime);
            if (StringUtil.isNotEmpty(tip)) {
                // The configured maximum is divided by 1000 with integer division before it is
                // formatted into the tip, so 15000 and 15999 both show as 15.
                tvTip.setText(String.format(tip, String.valueOf(VideoConfig.InstanceHolder.getInstance().getDefaultMaxTime() / 1000L)));
                tvTip.setVisibility(View.VISIBLE);
            } else {
                tvTip.setVisibility(View.GONE);
            }
            tvEditTip.setText(R.string.video_edit_clip_video);
            clipMode = true;
            leftLayout.setVisibility(View.VISIBLE);
            // In clip mode the separate clip button is hidden because the main button itself opens
            // the editor.
            clipButton.setVisibility(View.GONE);
            editButton.setText(R.string.video_edit_clip);
        } else {
            clipMode = false;
            leftLayout.setVisibility(View.GONE);
            clipButton.setVisibility(View.VISIBLE);
            clipButton.setText(R.string.video_edit_clip);
            editButton.setText(R.string.video_done);
        }
        // Any RuntimeException from reading the frame or its metadata is caught here, leaving the
        // cover with its default layout while the video path is still set below.
        try {
            frameHelper = new VideoFrameRetriever(videoPath);
            coverImage.setImageBitmap(frameHelper.getFrameAt(0L));
            int rotation = 0;
            // Rotation metadata is read only on API 17 and later, and older devices keep rotation
            // 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                String rotationValue = frameHelper.retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                if (!TextUtils.isEmpty(rotationValue)) {
                    rotation = Integer.valueOf(rotationValue);
                }
            }
            // At 90 or 270 degrees the stored width and height are swapped so the cover is laid
            // out in display orientation; for example, a 1920x1080 stream tagged 90 is treated as
            // 1080x1920.
            if (rotation == 90 || rotation == 270) {
                layoutCoverImage(frameHelper.getHeight(), frameHelper.getWidth());
            } else {
                layoutCoverImage(frameHelper.getWidth(), frameHelper.getHeight());
            }
        } catch (RuntimeException e) {
        }
        videoView.setVideoPath(videoPath);
        // At the end of playback the first frame is shown again and the bars slide back in,
        // matching the paused look.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                coverImage.setVisibility(View.VISIBLE);
                showControls();
            }
        });
        centerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored during transcoding. Otherwise each tap flips between playing
                // with the bars hidden and paused with the bars shown.
                if (!transcoding) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        showControls();
                    } else {
                        videoView.start();
                        hideControls();
                    }
                }
            }
        });
    }

    /**
     * Fits the frame inside the screen without distortion by using the smaller scale factor and
     * centering along the other axis with a margin. For example, on a 1080x1920 screen with a
     * 1920x1080 frame, xScale is 0.5625 and yScale is about 1.78. The width becomes 1080, the
     * height 1080 times 0.5625, truncated to 607, and topMargin (1920 - 607) / 2 = 656.
     */
    private void layoutCoverImage(int width, int height) {
        int screenWidth = DensityUtil.getScreenWidth(this);
        int screenHeight = DensityUtil.getScreenHeight(this);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) coverImage.getLayoutParams();
        float xScale = (float) screenWidth / (float) width;
        float yScale = (float) screenHeight / (float) height;
        int leftMargin = 0;
        int topMargin = 0;
        // Equal scales mean the frame already has the screen's aspect ratio, so it fills the
        // screen with no margins.
        if (xScale == yScale) {
            layoutParams.width = screenWidth;
            layoutParams.height = screenHeight;
        } else if (xScale > yScale) {
            layoutParams.width = (int) ((float) width * yScale);
            layoutParams.height = screenHeight;
            leftMargin = (screenWidth - layoutParams.width) / 2;
        } else {
            layoutParams.width = screenWidth;
            layoutParams.height = (int) ((float) height * xScale);
            topMargin = (screenHeight - layoutParams.height) / 2;
        }
        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;
        coverImage.setLayoutParams(layoutParams);

    }

    final void hideControls() {
        playButton.setVisibility(View.GONE);
        controlsHidden = true;
        // The cover is hidden 300 ms after playback starts rather than at once, so the still frame
        // stays up for that moment. onDestroy removes this post if it is still pending.
        if (coverImage.getVisibility() == View.VISIBLE) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    coverImage.setVisibility(View.GONE);
                }
            }, 300L);
        }
        animateTopBar();
        animateBottomBar();
    }

    /**
     * Paused look: shows the play icon and slides both bars back in. The cover is not touched, so
     * after a pause the current video frame stays visible.
     */
    final void showControls() {
        playButton.setVisibility(View.VISIBLE);
        controlsHidden = false;
        animateTopBar();
        animateBottomBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog in case a transcode is still showing it when the page
        // closes.
        dismissLoadingDialog();
        if (videoView != null) {
            videoView.stopPlayback();
        }
        if (frameHelper != null) {
            frameHelper.release();
        }
        if (transcoder != null) {
            // A transcode still in progress is paused rather than left running after the page is
            // gone.
            transcoder.pause();
        }
        // Drops the pending 300 ms cover-hide post so it cannot run after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The temp output is deleted after the default back handling has finished the page.
        deleteOutputFile();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only if onPause stopped active playback, then clears the flag so later resumes
        // leave a user-paused video paused.
        if (resumeOnReturn) {
            videoView.start();
            resumeOnReturn = false;
            hideControls();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a video that was actually playing is marked for resumption, so one the user paused
        // stays paused on return.
        if (videoView.isPlaying()) {
            resumeOnReturn = true;
            videoView.pause();
            showControls();
        }
    }

    /**
     * Slides the top bar by its own height: hiding moves it from 0 to -1 (up out of view), showing
     * moves it from -1 to 0. clearAnimation first cancels a slide still running so quick toggles
     * start from the new state. Visibility switches at once, and the 400 ms animation supplies the
     * visible motion.
     */
    private void animateTopBar() {
        topLayout.clearAnimation();
        if (controlsHidden) {
            TranslateAnimation translateAnimation =
                new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1);
            translateAnimation.setDuration(400);
            topLayout.startAnimation(translateAnimation);
            topLayout.setVisibility(View.GONE);
        } else {
            TranslateAnimation translateAnimation =
                new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1,
                    Animation.RELATIVE_TO_SELF, 0);
            translateAnimation.setDuration(400);
            topLayout.startAnimation(translateAnimation);
            topLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Works like the top bar but toward the bottom, using +1 of its own height where the top bar
     * uses -1.
     */
    private void animateBottomBar() {
        bottomLayout.clearAnimation();
        if (controlsHidden) {
            TranslateAnimation translateAnimation =
                new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1);
            translateAnimation.setDuration(400);
            bottomLayout.startAnimation(translateAnimation);
            bottomLayout.setVisibility(View.GONE);
        } else {
            TranslateAnimation translateAnimation =
                new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0);
            translateAnimation.setDuration(400);
            bottomLayout.startAnimation(translateAnimation);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_tv_edit) {
            // Long videos must be clipped first, so in clip mode the main button opens the editor.
            if (clipMode) {
                openEditor();
            } else {
                if (!VideoFileUtils.hasEnoughStorage()) {
                    Toast.makeText(this, R.string.video_show_tip_no_space, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Removes the previous attempt's output before a new temp path replaces
                // outputPath, since only the latest path is remembered.
                deleteOutputFile();
                File file = VideoFileUtils.createTempVideoFile(this);
                outputPath = file.getAbsolutePath();
                String sourcePath = localMedia.sourcePath;
                transcoder = new Mp4CutTranscoder(this);
                // Output size and bitrate cap come from VideoConfig. The cut range runs from 0 to
                // the full duration scaled by 1000, so a duration of 12000 gives an end of
                // 12000000 and the whole video is re-encoded.
                transcoder.setTargetSize(VideoConfig.InstanceHolder.getInstance().getWidth(), VideoConfig.InstanceHolder.getInstance().getHeight());
                transcoder.setPaths(sourcePath, outputPath);
                transcoder.setCutRange(0L, localMedia.duration * 1000L, false);
                transcoder.maxBitrate = VideoConfig.InstanceHolder.getInstance().getBitrate();
                transcoder.transcodeListener = transcodeListener;
                // 10000 means ready to transcode, the other codes name the failure
                int result = transcoder.prepare();
                // Only on success are both buttons disabled and the transcoding flag set, which
                // also blocks play toggling. Each listed failure code shows its own message and
                // leaves the page usable, and an unlisted code shows nothing.
                if (result == 10000) {
                    transcoding = true;
                    editButton.setClickable(false);
                    clipButton.setClickable(false);
                    showLoadingDialog(getString(R.string.video_dialog_process));
                    transcoder.start();
                } else if (result == 10001) {
                    Toast.makeText(this, R.string.video_show_tip_path_incorrect, Toast.LENGTH_LONG).show();
                } else if (result == 10002) {
                    Toast.makeText(this, R.string.video_show_tip_clip_incorrect, Toast.LENGTH_LONG).show();
                } else if (result == 10003) {
                    Toast.makeText(this, R.string.video_show_tip_size_wrong, Toast.LENGTH_LONG).show();
                } else if (result == 10004) {
                    Toast.makeText(this, R.string.video_show_tip_track_not_exist, Toast.LENGTH_LONG).show();
                } else if (result == 10005) {
                    Toast.makeText(this, R.string.video_show_tip_wrong_decoder, Toast.LENGTH_LONG).show();
                } else if (result == 10006) {
                    Toast.makeText(this, R.string.video_show_tip_wrong_encoder, Toast.LENGTH_LONG).show();
                } else if (result == 10007) {
                    Toast.makeText(this, R.string.video_show_tip_wrong_synthesizer, Toast.LENGTH_LONG).show();
                }
            }
        } else if (v.getId() == R.id.id_left_layout_1) {
            // The separate clip button opens the editor in either mode.
            openEditor();
        } else if (v.getId() == R.id.lf_image_close) {
            // The close icon takes the same path as the back key, including deletion of the temp
            // output.
            onBackPressed();
        }
    }

    private void openEditor() {
        // Passes 3 and the source path to the editor, and a RESULT_OK reply from it is forwarded
        // by onActivityResult.
        BiuBiuVideoEditActivity.launch(this, getCurrentSpm(), 3, localMedia.sourcePath);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this page, for example from the preview of a finished transcode, discards
        // that temp output so it is not left on disk.
        deleteOutputFile();
    }

    private void deleteOutputFile() {
        // Does nothing when no transcode was started or the file is already gone.
        if (!TextUtils.isEmpty(outputPath)) {
            File outputFile = new File(outputPath);
            if (outputFile.exists()) {
                outputFile.delete();
            }
        }
    }

    /**
     * Each callback does its UI work through runOnUiThread, so the transcoder can invoke it from
     * any thread.
     */
    private Mp4CutTranscoder.OnTranscodeListener transcodeListener = new Mp4CutTranscoder.OnTranscodeListener() {
        @Override
        public void onFinished() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    transcoding = false;
                    editButton.setClickable(true);
                    clipButton.setClickable(true);
                    dismissLoadingDialog();
                    MediaSelectSubject subject = MediaSelectSubject.getInstance();
                    // The source media is added to the shared selection subject before the preview
                    // page opens with the transcoded file.
                    subject.allMedias.add(localMedia);
                    VideoPreviewActivity.start(VideoShowActivity.this, 3, outputPath);
                }
            });
        }

        @Override
        public void onInterrupted() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    transcoding = false;
                    editButton.setClickable(true);
                    clipButton.setClickable(true);
                    dismissLoadingDialog();
                    // On interruption the temp output is deleted so nothing of the incomplete run
                    // is kept.
                    deleteOutputFile();
                }
            });
        }

        @Override
        public void onProgress(int progress) {

        }
    };

    /**
     * Routes hideLoadingDialog through runOnUiThread so onDestroy and the transcode callbacks can
     * call it from any thread.
     */
    private void dismissLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoadingDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child page returning RESULT_OK hands its result and data up to this page's caller and
        // closes this page, while other results keep the preview open.
        if (resultCode == Activity.RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }
}
