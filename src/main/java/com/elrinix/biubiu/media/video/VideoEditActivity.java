/*
 * Lets the user choose a time range of a local video and either preview it as is or cut it to a
 * temporary MP4. onCreate reads the duration, then sizes a horizontal thumbnail strip and a
 * RangeSeekBar over it, and starts a background thumbnail extractor whose results arrive through a
 * weak handler. The selected range is held in cutStartMs and cutEndMs, which are absolute times in
 * the source video. Dragging the seek bar or scrolling the strip updates that range, and dragging
 * the bar or scrolling the strip also seeks the VideoView. Playback loops over the range with a
 * linear cursor animation and a one-second position check. On confirm, the range is either
 * previewed directly or transcoded, and the listener opens the preview when the cut finishes.
 */
package com.elrinix.biubiu.media.video;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.garbeto.media.shortvideo.transcode.cut.Mp4CutTranscoder;
import com.elrinix.biubiu.media.video.config.VideoConfig;
import com.elrinix.biubiu.media.video.ui.edit.RangeSeekBar;
import com.elrinix.biubiu.media.video.ui.edit.ThumbSpacingDecoration;
import com.elrinix.biubiu.media.video.ui.edit.VideoEditInfo;
import com.elrinix.biubiu.media.video.ui.edit.VideoFrameAdapter;
import com.elrinix.biubiu.media.video.utils.DensityUtil;
import com.elrinix.biubiu.media.video.utils.FastClickGuard;
import com.elrinix.biubiu.media.video.utils.FrameExtractThread;
import com.elrinix.biubiu.media.video.utils.VideoFileUtils;
import com.elrinix.biubiu.media.video.utils.VideoFrameRetriever;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.thread.ThreadUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * A video cutting page: you can drag the left and right slider to cut video and view the video thumbnails.
 */
public class VideoEditActivity extends LFVideoBaseActivity implements View.OnClickListener {

    private static final String TAG = VideoEditActivity.class.getSimpleName();
    /** Video resource full path: directory + video name + extension */
    private String localPath;
    /**
     * Width in px available for the seek bar: screen width less 20dp on each side.
     */
    private int maxWidth;
    /**
     * Width of one thumbnail in px (64dp), also used as its height.
     */
    private int thumbWidth;
    /** Video duration: Milliseconds */
    private long duration;
    /**
     * Opened on localPath in onCreate to read the duration, and released in onDestroy.
     */
    private VideoFrameRetriever videoInfo;
    /**
     * Longest range in ms the seek bar may cover, from VideoConfig; videos more than 500 ms longer
     * are treated as long videos.
     */
    private long maxDuration;
    private String cacheDir;
    /**
     * Each thumbnail stands for this many ms of video, so the strip scale is thumbDurationMs /
     * thumbWidth ms per px.
     */
    private int thumbDurationMs = 3000;
    private RangeSeekBar rangeSeekBar;
    private LinearLayout seekBarLayout;
    private RecyclerView rangeVideoList;
    /**
     * Absolute start of the selected range in source-video ms: the seek bar's min value plus
     * seekOffset.
     */
    private long cutStartMs;
    /**
     * Absolute end of the selected range in source-video ms: the seek bar's max value plus
     * seekOffset.
     */
    private long cutEndMs;
    /** Milliseconds represented by one pixel of the thumbnail list */
    private float msPerPixel;
    /** How many pixels per milliseconds? */
    private float pixelsPerMs;
    private ImageView okButton;
    private VideoFrameAdapter editAdapter;
    private FrameExtractThread thumbnailTask;
    /** Time offset in milliseconds caused by scrolling the thumbnail list */
    private long seekOffset = 0L;
    /** The default minimum cut duration unit: milliseconds ms */
    private long minCutTime;
    /**
     * Playback cursor moved along the strip by cursorAnimator through its leftMargin.
     */
    ImageView positionIcon;
    private VideoView videoView;
    /** Share of a thumbnail's duration covered by the last thumbnail */
    private float lastSegmentRatio = 1.0F;
    /**
     * Moves the cursor linearly across the selected range; it is cancelled and rebuilt on every
     * startPlayback.
     */
    private ValueAnimator cursorAnimator;
    /**
     * Created for each cut in onClick; kept so onDestroy can pause a running cut.
     */
    private Mp4CutTranscoder transcoder;
    /**
     * Output file of the current cut; null when none exists, which makes openPreview fall back to
     * localPath.
     */
    private String tempVideoPath;
    /**
     * True while a drag or scroll is in progress, which stops onCompletion from restarting the
     * loop.
     */
    boolean userScrolling;
    /**
     * Whether the last onScrolled moved at least touchSlop px from lastScrollX; pausing on
     * scroll-state changes depends on it.
     */
    private boolean hasScrolled;
    /**
     * Strip scroll position at the last accepted move; it only updates past the slop, so small
     * moves add up until they cross it.
     */
    private int lastScrollX;
    private int touchSlop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_edit);
        // The extra is read with no fallback; a missing path makes the retriever step below fail
        // into the catch.
        localPath = this.getIntent().getStringExtra("localPath");
        // Any failure here, including a duration text that is not a number, shows a toast and
        // finishes. The remaining fields stay null, which is why onDestroy checks each one.
        try {
            videoInfo = new VideoFrameRetriever(localPath);
            duration = Long.valueOf(videoInfo.getDurationText());
        } catch (Exception e) {
            Toast.makeText(this,
                R.string.video_show_tip_file_not_exist2,
                Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // the maximum width of the area below the seek field
        maxWidth = DensityUtil.getScreenWidth(this) - DensityUtil.dpToPx(this, 20) * 2;
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        maxDuration = VideoConfig.InstanceHolder.getInstance().getDefaultMaxTime();
        minCutTime = VideoConfig.InstanceHolder.getInstance().getDefaultMinTime();
        thumbWidth = DensityUtil.dpToPx(this, 64);
        thumbDurationMs = 3000;

        // Rounding rule shared with thumbNum: a remainder of 500 ms or more counts as an extra,
        // partial thumbnail. Example: 10600 ms gives 10600 % 3000 = 1600, so the last thumbnail is
        // 1600 / 3000 ≈ 0.53 of full width.
        if(duration % 1000 >= 500){
            lastSegmentRatio = ((float)duration % thumbDurationMs) / thumbDurationMs;
        }

        okButton = (ImageView)findViewById(R.id.id_tv_ok);
        okButton.setOnClickListener(this);
        findViewById(R.id.id_iv_cancel).setOnClickListener(this);
        videoView = (VideoView)findViewById(R.id.id_video_view);
        seekBarLayout = (LinearLayout) findViewById(R.id.id_seekbar_layout);
        positionIcon = (ImageView)findViewById(R.id.id_position_icon);
        rangeVideoList = (RecyclerView) findViewById(R.id.id_range_video);
        rangeVideoList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        int padding = DensityUtil.dpToPx(this, 20);
        // Trailing padding is added only for long videos, so the strip can scroll its end under
        // the seek bar.
        editAdapter = new VideoFrameAdapter(this, thumbWidth, lastSegmentRatio, padding,
            isLongVideo(duration) ? padding : 0);
        rangeVideoList.setAdapter(editAdapter);
        rangeVideoList.addOnScrollListener(scrollListener);

        float thumbViewWidth;
        boolean longVideo = isLongVideo(duration);
        // Long videos give the bar the full maxWidth. Short videos give it thumbWidth px per 3000
        // ms, e.g. 6000 ms with 192 px thumbnails gives 384 px. Both are capped at maxWidth below.
        if (longVideo) {
            // 长视频选中最大时长区域
            thumbViewWidth = maxWidth + 0f;
        } else {
            // 短视频整个区域选中
            thumbViewWidth = thumbWidth * ((float)duration / thumbDurationMs);
        }

        if (thumbViewWidth > maxWidth) {
            thumbViewWidth = maxWidth;
        }
        // The duration is cast to int before dividing, so this is whole thumbnails. Example: 10400
        // ms gives 3, and 10600 ms gives 3 + 1 = 4 because 600 >= 500.
        int thumbNum = (int)duration / thumbDurationMs;
        if (duration % 1000f >= 500f) {
            thumbNum = thumbNum + 1;
        }
        rangeVideoList.addItemDecoration(new ThumbSpacingDecoration(thumbNum));
        editAdapter.frameCount = thumbNum;

        cutStartMs = 0L;
        // For a long video the bar spans 0..maxDuration and represents a window that moves with
        // the strip scroll. For a short one it spans the whole video.
        if (longVideo) {
            rangeSeekBar = new RangeSeekBar(this, 0L, maxDuration);
            rangeSeekBar.setSelectedMinValue(0L);
            rangeSeekBar.setSelectedMaxValue(maxDuration);
            cutEndMs = maxDuration;
        } else {
            rangeSeekBar = new RangeSeekBar(this, 0L, duration);
            rangeSeekBar.setSelectedMinValue(0L);
            rangeSeekBar.setSelectedMaxValue(duration);
            cutEndMs = duration;
        }
        rangeSeekBar.setMinCutTime(minCutTime);
        rangeSeekBar.setNotifyWhileDragging(true);
        rangeSeekBar.setOnRangeSeekBarChangeListener(rangeChangeListener);
        // Used to turn strip scroll pixels into ms. Example: 3000 / 192 px = 15.625 ms per px.
        msPerPixel = thumbDurationMs * 1f / thumbWidth * 1f;
        cacheDir = VideoFileUtils.getTempDirPath(this);
        int thumbHeight = thumbWidth;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)thumbViewWidth,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        seekBarLayout.addView(rangeSeekBar, params);
        // The handler field is already built here, because field initialisers run before onCreate.
        // Extracted frames come back through it.
        thumbnailTask = new FrameExtractThread(thumbWidth, thumbHeight, handler,
            localPath, cacheDir, duration, thumbNum);
        thumbnailTask.start();
        // Bar px per ms of the initial range. For a short video that fits, this equals thumbWidth
        // / 3000, the same scale as the strip.
        pixelsPerMs = thumbViewWidth * 1f / (cutEndMs - cutStartMs);
        videoView.setVideoPath(localPath);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Loops back to the range start when the file ends, unless a drag or scroll is in
                // progress.
                if(!userScrolling) {
                    videoView.seekTo((int) cutStartMs);
                    startPlayback();
                }
            }
        });
        startPlayback();
    }

    @Override
    public void onClick(View v) {
        // Ignores clicks arriving too soon after the previous one, so a double tap cannot start
        // two cuts.
        if(FastClickGuard.isFastClick()) {
            return;
        }
        if(v.getId() == R.id.id_iv_cancel) {
            onBackPressed();
        } else if(v.getId() == R.id.id_tv_ok) {
            if(!VideoFileUtils.hasEnoughStorage()) {
                Toast.makeText(this,
                    R.string.video_show_tip_no_space, Toast.LENGTH_SHORT)
                    .show();
                return;
            }
            if(videoView.isPlaying()) {
                videoView.pause();
            }
            okButton.setClickable(false);
            // Full extent the range starts with: maxDuration for long videos, the whole duration
            // otherwise.
            long dt = isLongVideo(duration) ? maxDuration : duration;
            // An untouched range on a short video is previewed from the original file with no
            // transcoding. Long videos are always cut, because their range cannot cover the whole
            // file.
            if(cutStartMs == 0 && cutEndMs == dt && !isLongVideo(duration)) {
                openPreview();
            } else {
                showLoadingDialog(getString(R.string.lf_video_cutting_tips));
                deleteTempFile();
                // deleteTempFile runs first so the previous cut's file is removed before a new
                // path is made.
                tempVideoPath = VideoFileUtils.createTempVideoFile(this).getAbsolutePath();
                transcoder = new Mp4CutTranscoder(this);
                transcoder.setTargetSize(VideoConfig.InstanceHolder.getInstance().getWidth(),
                    VideoConfig.InstanceHolder.getInstance().getHeight());
                transcoder.setPaths(localPath, tempVideoPath);
                // The ms bounds are multiplied by 1000, so the transcoder receives microseconds.
                transcoder.setCutRange(cutStartMs * 1000, cutEndMs * 1000, false);
                transcoder.maxBitrate = VideoConfig.InstanceHolder.getInstance().getBitrate();
                transcoder.transcodeListener = transcodeListener;
                try {
                    int code = transcoder.prepare();
                    // prepare returns 10000 to go ahead. Any other code is shown by showCutError,
                    // and an exception is reported as 10006.
                    if (code == 10000) {
                        transcoder.start();
                    } else {
                        showCutError(code);
                    }
                } catch (Exception e) {
                    showCutError(10006);
                    e.printStackTrace();
                }
            }
            // This runs as soon as the branch returns, so the button is clickable again while the
            // dialog is still shown. resetCutState sets it again when the cut ends.
            okButton.setClickable(true);
        }
    }

    /**
     * Restarts the loop over [cutStartMs, cutEndMs]. The cursor runs from the start px to 15 px
     * short of the end px, over the range length in ms. It also (re)posts playbackTicker, removing
     * any pending one first, so only one ticker runs.
     */
    final void startPlayback() {
        videoView.start();
        positionIcon.clearAnimation();
        if(cursorAnimator != null && cursorAnimator.isRunning()) {
            cursorAnimator.cancel();
        }
        if (positionIcon.getVisibility() == View.GONE) {
            positionIcon.setVisibility(View.VISIBLE);
        }
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) positionIcon.getLayoutParams();
        // Cursor starts at the cutStartMs position
        int start = (int)((cutStartMs - seekOffset) * pixelsPerMs);
        // Cursor ends 15px before the cutEndMs position
        int end = (int)((cutEndMs - seekOffset) * pixelsPerMs) - 15;
        // The offsets cancel, so the animation lasts exactly cutEndMs - cutStartMs ms, matching
        // real playback speed.
        cursorAnimator = ValueAnimator.ofInt(start, end).setDuration((cutEndMs - seekOffset) -
            (cutStartMs - seekOffset));
        cursorAnimator.setInterpolator(new LinearInterpolator());
        cursorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.leftMargin = (Integer) animation.getAnimatedValue();
                positionIcon.setLayoutParams(layoutParams);
            }
        });
        cursorAnimator.start();
        playbackHandler.removeCallbacks(playbackTicker);
        playbackHandler.post(playbackTicker);
    }

    /**
     * Also clears userScrolling; callers that are still scrolling set it back to true afterwards.
     * The ticker is removed only when the video was playing.
     */
    private void pausePlayback() {
        userScrolling = false;
        if(videoView != null && videoView.isPlaying()) {
            videoView.pause();
            playbackHandler.removeCallbacks(playbackTicker);
        }
        if (positionIcon.getVisibility() == View.VISIBLE) {
            positionIcon.setVisibility(View.GONE);
        }
        positionIcon.clearAnimation();
        if(cursorAnimator != null && cursorAnimator.isRunning()) {
            cursorAnimator.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(videoView != null) {
            // Returns to the range start whenever the page comes back, and restarts the loop.
            videoView.seekTo((int) cutStartMs);
            startPlayback();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only when playing, so the cursor state is left alone otherwise.
        if(videoView != null && videoView.isPlaying()) {
            pausePlayback();
        }
    }

    /**
     * Maps transcoder codes 10001 to 10007 to messages; any other code shows nothing. In every
     * case it clears the busy state, removes the partial output and resumes playback.
     */
    private void showCutError(int errCode) {
        switch (errCode) {
            case 10001:
                Toast.makeText(VideoEditActivity.this,
                    R.string.video_show_tip_path_incorrect, Toast.LENGTH_LONG).show();
                break;
            case 10002:
                Toast.makeText(VideoEditActivity.this,
                    R.string.video_show_tip_clip_incorrect, Toast.LENGTH_LONG).show();
                break;
            case 10003:
                Toast.makeText(VideoEditActivity.this,
                    R.string.video_show_tip_size_wrong, Toast.LENGTH_LONG).show();
                break;
            case 10004:
                Toast.makeText(VideoEditActivity.this,
                    R.string.video_show_tip_track_not_exist, Toast.LENGTH_LONG).show();
                break;
            case 10005:
                Toast.makeText(VideoEditActivity.this,
                    R.string.video_show_tip_wrong_decoder, Toast.LENGTH_LONG).show();
                break;
            case 10006:
                Toast.makeText(VideoEditActivity.this,
                    R.string.video_show_tip_wrong_encoder, Toast.LENGTH_LONG).show();
                break;
            case 10007:
                Toast.makeText(VideoEditActivity.this,
                    R.string.video_show_tip_wrong_synthesizer, Toast.LENGTH_LONG).show();
                break;
        }
        resetCutState();
        deleteTempFile();
        if(!videoView.isPlaying()) {
            videoView.start();
        }
    }

    private void openPreview() {
        // Request code 2; a RESULT_OK from the preview is handled in onActivityResult.
        VideoPreviewActivity.start(this, 2,
            TextUtils.isEmpty(tempVideoPath) ? localPath : tempVideoPath);
    }

    private void resetCutState() {
        okButton.setClickable(true);
        hideLoadingDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards a successful preview result to this page's caller and closes. Any other result
        // leaves the user here to edit again.
        if(resultCode == RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }

    /**
     * Holds the activity weakly so queued thumbnail messages cannot keep a destroyed page in
     * memory. Messages with what 0 carry a VideoEditInfo that is appended to the strip; all others
     * are ignored.
     */
    private final static class WeakActivityHandler extends Handler {

        private final WeakReference<VideoEditActivity> activityRef;

        WeakActivityHandler(VideoEditActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoEditActivity activity = this.activityRef.get();
            if (activity != null && msg.what == 0
                && activity.editAdapter != null) {
                VideoEditInfo item = (VideoEditInfo) msg.obj;
                activity.editAdapter.addItem(item);
            }
        }
    }

    /**
     * Resetting tempVideoPath to null makes a later openPreview use the original file.
     */
    public final void deleteTempFile() {
        if (StringUtil.isNotEmpty(tempVideoPath)) {
            File file = new File(tempVideoPath);
            if(file.exists()) {
                file.delete();
            }
            tempVideoPath = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        deleteTempFile();
    }

    /**
     * Coming back to this page, for example from the preview, discards the previous cut's output.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        deleteTempFile();
    }

    @Override
    protected void onDestroy() {
        // Stops the animator, playback, retriever and any running cut. It detaches the scroll
        // listener, flags thumbnail saving as cancelled and drops both handlers' queued work, so
        // no callback reaches the dead page.
        super.onDestroy();
        if(cursorAnimator != null) {
            cursorAnimator.cancel();
        }
        if(videoView != null) {
            videoView.stopPlayback();
        }
        if(videoInfo != null) {
            videoInfo.release();
        }
        if(transcoder != null) {
            transcoder.pause();
        }
        if (rangeVideoList != null) {
            rangeVideoList.removeOnScrollListener(scrollListener);
        }
        if (thumbnailTask != null) {
            // Stop extracting thumbnails
            if (thumbnailTask.saveTask != null) {
                thumbnailTask.saveTask.cancelled = true;
            }
        }
        handler.removeCallbacksAndMessages(null);
        playbackHandler.removeCallbacksAndMessages(null);
        // Deletes the extracted thumbnail files off the main thread.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                if (editAdapter != null) {
                    List<VideoEditInfo> items = editAdapter.items;
                    if (items != null) {
                        for (VideoEditInfo info : items) {
                            if (StringUtil.isNotEmpty(info.path)) {
                                File file = new File(info.path);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The 500 ms margin matches the rounding used for thumbnail counts, so a video at most 500 ms
     * over maxDuration still counts as short.
     */
    private boolean isLongVideo(long videoDurationMs) {
        return videoDurationMs > (maxDuration + 500);
    }

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Once scrolling settles, the loop restarts from the updated range. While moving,
            // playback pauses only if the last onScrolled actually moved past the slop.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                userScrolling = false;
                startPlayback();
            } else {
                userScrolling = true;
                if(hasScrolled) {
                    if (videoView != null && videoView.isPlaying()) {
                        pausePlayback();
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            userScrolling = false;
            final LinearLayoutManager layoutManager = (LinearLayoutManager)rangeVideoList.getLayoutManager();
            int pos = layoutManager.findFirstVisibleItemPosition();
            View itemView = layoutManager.findViewByPosition(pos);
            // Strip scroll in px from the first item's width and position, which takes all items
            // to have that width.
            int scrollX = itemView.getWidth() * pos - itemView.getLeft();
            // Moves smaller than touchSlop are ignored so jitter does not seek the video.
            if(Math.abs(lastScrollX - scrollX) < touchSlop){
                hasScrolled = false;
            } else {
                hasScrolled = true;
                // 滚动到最左侧
                if(scrollX == -DensityUtil.dpToPx(VideoEditActivity.this, 35)) {
                    seekOffset = 0;
                } else {
                    if(videoView != null && videoView.isPlaying()) {
                        pausePlayback();
                    }
                    userScrolling = true;
                    // 因为左侧空出了 DensityUtil.dpToPx(VideoEditActivity.this, 35)
                    seekOffset = (long)((scrollX + DensityUtil.dpToPx(VideoEditActivity.this, 35)) * msPerPixel);
                    // The bar values stay relative to the visible window; adding the new offset
                    // shifts the range to absolute video time.
                    cutStartMs = rangeSeekBar.getSelectedMinValue() + seekOffset;
                    cutEndMs = rangeSeekBar.getSelectedMaxValue() + seekOffset;
                    videoView.seekTo((int)cutStartMs);
                }
                lastScrollX = scrollX;
            }
        }
    };

    private final WeakActivityHandler handler = new WeakActivityHandler(this);

    private final RangeSeekBar.OnRangeSeekBarChangeListener rangeChangeListener =
        new RangeSeekBar.OnRangeSeekBarChangeListener() {

        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBar bar, long minValue, long maxValue,
            int action, boolean isMin, RangeSeekBar.Thumb pressedThumb, float current,
            float expected) {
            // Bar values are window-relative, so seekOffset is added to get absolute times.
            cutStartMs = seekOffset + minValue;
            cutEndMs = seekOffset + maxValue;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    userScrolling = false;
                    break;
                case MotionEvent.ACTION_UP:
                    userScrolling = false;
                    videoView.seekTo((int)cutStartMs);
                    startPlayback();
                    break;
                case MotionEvent.ACTION_MOVE:
                    userScrolling = true;
                    // While dragging, the video shows the frame under the moving handle: the start
                    // for MIN, the end otherwise.
                    videoView.seekTo((int)(pressedThumb == RangeSeekBar.Thumb.MIN ? cutStartMs : cutEndMs));
                    break;
            }
        }
    };

    /**
     * Main-thread handler that runs playbackTicker; onDestroy clears it.
     */
    private Handler playbackHandler = new Handler();

    /**
     * Checks once a second whether playback has reached cutEndMs and, if so, loops back to
     * cutStartMs. Because of that interval, playback can overrun the end by up to about a second.
     */
    private Runnable playbackTicker = new Runnable() {
        @Override
        public void run() {
            int duration = videoView.getCurrentPosition();
            if(duration >= cutEndMs) {
                videoView.seekTo((int) cutStartMs);
                startPlayback();
            }
            playbackHandler.postDelayed(playbackTicker, 1000);
        }
    };

    /**
     * Cut callbacks may arrive off the main thread, so each UI step is posted with runOnUiThread.
     */
    private Mp4CutTranscoder.OnTranscodeListener transcodeListener = new Mp4CutTranscoder.OnTranscodeListener() {
        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onFinished() {
            // On success, clears the busy state and previews tempVideoPath.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetCutState();
                    openPreview();
                }
            });
        }

        @Override
        public void onInterrupted() {
            // On interruption, the partial output is removed and playback resumes, as on a prepare
            // error.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetCutState();
                    deleteTempFile();
                    if (!videoView.isPlaying()) {
                        videoView.start();
                    }
                }
            });
        }
    };
}
