/*
 * Lets the user preview one local video and choose a crop rectangle for it, then returns the
 * choice to the caller. It is opened through the router host "video_crop" and reads a path, an
 * index and begin/end times from the "router_extra" bundle. It reads the duration and the
 * rotation-corrected size, builds one clip, and shows that clip as a horizontal thumbnail strip
 * under a sized video view. While paused, scrolling the strip seeks to the time under a centre
 * pointer; during playback, updateProgress scrolls the strip to follow the video. Saving puts the
 * path, crop rectangle and index into a RESULT_OK intent.
 */
package com.elrinix.biubiu.media.video.biubiu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeto.media.shortvideo.transcode.cut.Mp4CutTranscoder;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.media.video.R;
import com.elrinix.biubiu.media.video.LFVideoBaseActivity;
import com.elrinix.biubiu.media.video.config.VideoConfig;
import com.elrinix.biubiu.media.video.biubiu.module.BiuBiuVideoMergePlayHelper;
import com.elrinix.biubiu.media.video.biubiu.module.BiuBiuVideoViewPlayHelper;
import com.elrinix.biubiu.media.video.biubiu.module.ClipFactory;
import com.elrinix.biubiu.media.video.biubiu.module.ClipFrame;
import com.elrinix.biubiu.media.video.biubiu.module.FrameCache;
import com.elrinix.biubiu.media.video.biubiu.module.FrameRequest;
import com.elrinix.biubiu.media.video.biubiu.module.IRetrieveFrameListener;
import com.elrinix.biubiu.media.video.biubiu.module.VideoClip;
import com.elrinix.biubiu.media.video.ui.merge.VideoMergeAdapter;
import com.elrinix.biubiu.media.video.ui.merge.VideoMergeInfo;
import com.elrinix.biubiu.media.video.ui.merge.VideoMergeList;
import com.elrinix.biubiu.media.video.utils.TimeFormatUtils;
import com.elrinix.biubiu.media.video.utils.VideoFileUtils;
import com.elrinix.biubiu.media.video.utils.VideoFrameRetriever;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.device.DisplayUtil;
import com.uc.base.router.annotation.RouteHostNode;

import java.util.List;

@RouteHostNode(host = "video_crop")
public class BiuBiuVideoCropActivity extends LFVideoBaseActivity implements View.OnClickListener,
        BiuBiuVideoMergePlayHelper.IPlayCallback, BiuBiuVideoViewPlayHelper.IPlayCallback, IRetrieveFrameListener {
    /**
     * Index, begin time and end time are read as strings and parsed with parseInt/parseLong, so a
     * missing or non-numeric value throws in initData. Path, crop rectangle and index are written
     * back under these same keys in the result.
     */
    public static final String KEY_LOCAL_PATH = "locap_path";
    public static final String KEY_CROP_RECT = "crop_rect";
    public static final String KEY_INDEX = "index";
    public static final String KEY_BEGIN_TIME = "begin_time";
    public static final String KEY_END_TIME = "end_time";
    private static String TAG = BiuBiuVideoCropActivity.class.getSimpleName();
    private BiuBiuVideoView mVideoView;
    private TextView mCurrentTimeTv;
    private TextView mTotalTimeTv;
    private BiuBiuVideoCropView mVideoCropView;
    private RecyclerView mRecyclerView;
    private VideoMergeAdapter mVideoAdapter;
    private ClipFactory mClipFactory;
    private LinearLayoutManager mLayoutManager;
    private String mVideoPath;
    private long mVideoDuration;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * X position of the centre pointer, set to half the screen width. The time shown and the time
     * sought are both measured from where this pointer falls inside a thumbnail.
     */
    private int mPointerLeft;
    /**
     * Last state reported by onScrollStateChanged. onScrolled reads it to tell a fling that is
     * settling apart from a drag.
     */
    private int mRecyclerViewState = 0; // Normal status
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Stays -1 unless the bundle supplies an index. It selects the saved entry in VideoMergeList
     * and is sent back unchanged in the result.
     */
    private int mVideoIndex = -1;
    private BiuBiuVideoViewPlayHelper mPlayHelper;
    private String mTransformOutPath;
    private ImageView mCloseIv;
    private ImageView mSaveIv;
    private FrameCache mVideoFrameRetriever;
    private TextView mCropTipsView;
    private long mBeginTime;
    private long mEndTime;
    private ImageView mPlayIv;
    /**
     * Pixel width of one thumbnail cell. ClipFactory and the adapter both get this value, so their
     * time-to-pixel ratios agree.
     */
    private int mVideoFrameImageWidth = DisplayUtil.dpToPx(44.0F);
    private RecyclerView.OnScrollListener mScrollListener =
            new RecyclerView.OnScrollListener() {
                // When scrolling stops, the video is sought to the pointer's time. Any other state
                // (dragging or settling) pauses playback first, so a touch on the strip stops a
                // running video.
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    mRecyclerViewState = newState;
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        seekVideo();
                    } else {
                        videoPause();
                    }
                }

                // Seeks on every step of a drag but not while a fling settles; a fling seeks once,
                // when it reaches idle. The time label updates on every step, including steps
                // caused by updateProgress while playing. Those steps do not seek, because
                // seekVideo returns early while playing.
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (mRecyclerViewState != RecyclerView.SCROLL_STATE_SETTLING) {
                        seekVideo();
                    }
                    updateCurrentTime();
                }
            };
    private Mp4CutTranscoder.OnTranscodeListener mTransListener = new Mp4CutTranscoder.OnTranscodeListener() {
        @Override
        public void onProgress(final int progress) {
            BiuBiuVideoCropActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BiuBiuVideoCropActivity.this.getProgressDialog().setProgress(progress);
                }
            });

        }

        @Override
        public void onFinished() {
            BiuBiuVideoCropActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BiuBiuVideoCropActivity.this.dismissUpload();
                    String mVideoPath = TextUtils.isEmpty(BiuBiuVideoCropActivity.this.mTransformOutPath)
                            ? BiuBiuVideoCropActivity.this.mVideoPath : BiuBiuVideoCropActivity.this.mTransformOutPath;
                    Intent videoCropResultIntent = new Intent();
                    videoCropResultIntent.putExtra(KEY_LOCAL_PATH, mVideoPath);
                    videoCropResultIntent.putExtra(KEY_CROP_RECT, BiuBiuVideoCropActivity.this.mVideoCropView.getCropRect());
                    videoCropResultIntent.putExtra(KEY_INDEX, BiuBiuVideoCropActivity.this.mVideoIndex);
                    BiuBiuVideoCropActivity.this.setResult(RESULT_OK, videoCropResultIntent);
                    BiuBiuVideoCropActivity.this.finish();
                }
            });

        }

        @Override
        public void onInterrupted() {
            BiuBiuVideoCropActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BiuBiuVideoCropActivity.this.dismissUpload();
                }
            });

        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_crop);
        // initView must run first, because initData uses the play helper, adapter and crop view
        // that it creates.
        initView();
        initData();
    }

    private void initView() {
        mVideoView = (BiuBiuVideoView) findViewById(R.id.id_video_view);
        mCurrentTimeTv =
                (TextView) findViewById(R.id.id_tv_video_current_time_text);
        mTotalTimeTv =
                (TextView) findViewById(R.id.id_tv_video_total_time_text);
        mVideoCropView = (BiuBiuVideoCropView) findViewById(R.id.cv_cropview);
        mRecyclerView = (RecyclerView) findViewById(R.id.id_range_video);
        mCloseIv = (ImageView) findViewById(R.id.iv_video_crop_close);
        mSaveIv = (ImageView) findViewById(R.id.iv_video_crop_save);
        mPlayIv = (ImageView) findViewById(R.id.iv_video_crop_play);
        mCropTipsView = (TextView) findViewById(R.id.tv_crop_tips);
        initRecyclerView();
        mCloseIv.setOnClickListener(this);
        mSaveIv.setOnClickListener(this);
        mPlayIv.setOnClickListener(this);
        mScreenWidth = DisplayUtil.getScreenWidth();
        mScreenHeight = DisplayUtil.getScreenHeight();

        mPlayHelper = new BiuBiuVideoViewPlayHelper(mVideoView, this);
        setPlayIv(false);
        // initData runs synchronously before this posted task, so by the time the task runs,
        // mVideoWidth and mVideoHeight already hold the video's size.
        mCropTipsView.post(new Runnable() {
            @Override
            public void run() {
                // The position of the crop tips view is only known after layout.
                initVideoView();
            }
        });
    }

    /**
     * Fits the video into the space above the crop tips, first at full screen width and, if it is
     * too tall, at the available height. For example, with a 1080x1920 screen, tips at y=1400 and
     * a 720x1280 video: full width gives a height of 1920, which exceeds 1400. So the height
     * becomes 1400, the width becomes 787 and the left margin becomes 146.
     */
    private void initVideoView() {
        int topHeight = mCropTipsView.getTop();
        int bottomHeight = mScreenHeight - topHeight;
        int videoViewWidth = mScreenWidth;
        int videoViewHeight = (int) (((float) mVideoHeight / (float) mVideoWidth) * videoViewWidth);
        int leftMargin = 0;
        // Centres the video vertically in the space above the tips. For example, a 1280x720 video
        // on the same screen gets a height of 607 and a top margin of (1920-607-520)/2 = 396.
        int topMargin = (mScreenHeight - videoViewHeight - bottomHeight) / 2;
        if (mScreenHeight - bottomHeight - videoViewHeight < 0) {
            videoViewHeight = mScreenHeight - bottomHeight;
            videoViewWidth = (int) (((float) videoViewHeight / (float) mVideoHeight) * mVideoWidth);
            leftMargin = (mScreenWidth - videoViewWidth) / 2;
            topMargin = 0;
        }


        // The margins are written into the params object that was just installed, after it is set
        // on the view.
        mVideoView.setLayoutParams(new RelativeLayout.LayoutParams(videoViewWidth, videoViewHeight));
        ((RelativeLayout.LayoutParams) mVideoView.getLayoutParams()).leftMargin = leftMargin;
        ((RelativeLayout.LayoutParams) mVideoView.getLayoutParams()).topMargin = topMargin;
    }

    private void initRecyclerView() {
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHorizontalScrollBarEnabled(false);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        int screenWidth = DisplayUtil.getScreenWidth();
        // The strip's blank width equals the screen width. Half of it is the pointer position, and
        // the same half is passed to the adapter together with the cell width and the frame cache.
        int blankWidth = screenWidth;
        mPointerLeft = blankWidth / 2;
        // The cache is given this activity, which implements IRetrieveFrameListener; decoded
        // frames come back through onRetrieveDone.
        mVideoFrameRetriever = new FrameCache(this);
        mVideoAdapter = new VideoMergeAdapter(this, mVideoFrameImageWidth, mPointerLeft, blankWidth / 2, mVideoFrameRetriever);
        mRecyclerView.setAdapter(mVideoAdapter);
        mRecyclerView.addOnScrollListener(mScrollListener);
    }

    private void initData() {
        Rect mRect = null;
        if (getIntent() != null) {
            String localPath = null;
            Bundle bundle = getIntent().getBundleExtra("router_extra");
            if (bundle != null) {
                mClipFactory = new ClipFactory(mVideoFrameImageWidth);
                mVideoPath = localPath = bundle.getString(KEY_LOCAL_PATH, null);
                String index = bundle.getString(KEY_INDEX);
                String beginTime = bundle.getString(KEY_BEGIN_TIME);
                String endTime = bundle.getString(KEY_END_TIME);
                // These parses run outside the try block, so a null or bad time string aborts
                // onCreate instead of showing the toast.
                long beginTimeLong = Long.parseLong(beginTime);
                long endTimeLong = Long.parseLong(endTime);
                try {
                    VideoFrameRetriever retriever = new VideoFrameRetriever(localPath);
                    mVideoDuration = Long.valueOf(retriever.getDurationText());
                    int degree = retriever.getRotation();
                    // For 90 or 270 degree rotation the width and height are swapped, so the
                    // stored size matches what is displayed. For example, a 1920x1080 recording
                    // rotated 90 degrees becomes 1080 wide and 1920 tall.
                    if (degree == 0 || degree == 180) {
                        mVideoWidth = retriever.getWidth();
                        mVideoHeight = retriever.getHeight();
                    } else {
                        mVideoWidth = retriever.getHeight();
                        mVideoHeight = retriever.getWidth();
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.video_show_tip_file_not_exist2, Toast.LENGTH_LONG).show();
                    // finish() does not return from this method: the code below still runs, with
                    // the duration and size left at zero.
                    finish();
                }
                mVideoIndex = Integer.parseInt(index);
                mBeginTime = 0L;
                mBeginTime = mVideoDuration;
                // Shared list of merge entries. When the index is in range, the crop rectangle and
                // times saved for that entry are used; otherwise mRect stays null.
                List<VideoMergeInfo> videoMergeInfos = VideoMergeList.getInstance().videoInfos;
                if (mVideoIndex >= 0 && mVideoIndex < videoMergeInfos.size()) {
                    mRect = videoMergeInfos.get(mVideoIndex).cropRect;
                    mBeginTime = videoMergeInfos.get(mVideoIndex).startTime;
                    mEndTime = videoMergeInfos.get(mVideoIndex).endTime;
                }
                // The clip is built from the bundle's begin and end times, not from the list
                // entry's times.
                if (StringUtil.isNotEmpty(localPath)) {
                    VideoMergeInfo mergeInfo = new VideoMergeInfo();
                    mergeInfo.videoPath = localPath;
                    mergeInfo.endTime = endTimeLong;
                    mergeInfo.startTime = beginTimeLong;
                    VideoClip clip = mClipFactory.createClip(mergeInfo, 0);
                    if (clip != null) {
                        mPlayHelper.prepareClip(clip);
                        mVideoCropView.setVideoSize(clip.width, clip.height, mRect);
                        mVideoAdapter.addSegment(clip);
                        // The play helper shares the adapter's segment list, so playing and
                        // seeking use the same clips the strip shows.
                        mPlayHelper.clips = mVideoAdapter.segments;
                        updateTotalTime();
                        // Playback starts on its own only on API 22 and below; on later versions
                        // it waits for the play button.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            videoStart();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pausing also resets the play icon. The same check runs in onPause, so playback is
        // already stopped by the time the activity is no longer visible.
        if (mPlayHelper.playing) {
            videoPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the view, cancels pending thumbnail requests and releases the helper. This runs
        // after super.onDestroy.
        mVideoView.stop();
        mVideoFrameRetriever.cancelAll();
        mPlayHelper.release();
    }

    private void videoPause() {
        mPlayHelper.pause();
        setPlayIv(false);
    }

    private void videoStart() {
        mPlayHelper.play();
        setPlayIv(true);
    }

    /**
     * Shows the time inside the clip under the pointer: ratio × (pixels from the thumbnail's left
     * edge to the pointer) + index × frameStepMs. For example, at 20 ms per pixel, 22 px into
     * thumbnail 3 with a 1000 ms step gives 440 + 3000 = 3440 ms.
     */
    private void updateCurrentTime() {
        RecyclerView.ViewHolder currentHolder = mVideoAdapter.findCurrentHolder(mLayoutManager, mRecyclerView);
        if (currentHolder instanceof VideoMergeAdapter.SegmentViewHolder) {
            VideoMergeAdapter.SegmentViewHolder segmentViewHolder = (VideoMergeAdapter.SegmentViewHolder) currentHolder;
            ClipFrame segment = segmentViewHolder.segment;
            VideoClip clip = segmentViewHolder.segment.clip;
            float ratio = mClipFactory.getStepToThumbRatio(clip);
            float offset = segmentViewHolder.segment.index * segmentViewHolder.segment.clip.frameStepMs;
            long base = (long) (ratio * (mPointerLeft - segmentViewHolder.thumbnail.getLeft()) + offset);
            long realTime = 0;
            realTime += base;
            // When the pointer reaches the last pixel of the final thumbnail, the clip duration is
            // shown exactly, so the rounded ratio cannot stop short of the end.
            if (segmentViewHolder.segment.index == segmentViewHolder.segment.clip.frameCount - 1 && mPointerLeft - segmentViewHolder.thumbnail.getLeft() >= segmentViewHolder.thumbnail.getWidth() - 1) {
                realTime = segmentViewHolder.segment.clip.getClipDuration();
            }
            mCurrentTimeTv.setText(TimeFormatUtils.formatDuration(true, realTime));
        }
    }

    /**
     * The total turns red when it falls outside the minimum or maximum duration from VideoConfig;
     * otherwise it is gray.
     */
    private void updateTotalTime() {
        long totalDuration = mVideoAdapter.getTotalDuration();
        mTotalTimeTv.setText("Total " + TimeFormatUtils.formatDuration(true, totalDuration));
        if (totalDuration > VideoConfig.InstanceHolder.getInstance().getMaxTime() ||
                totalDuration < VideoConfig.InstanceHolder.getInstance().getMinTime()) {
            mTotalTimeTv.setTextColor(Color.RED);
        } else {
            mTotalTimeTv.setTextColor(getResources().getColor(R.color.constant_gray80));
        }
    }

    /**
     * Uses the same position arithmetic as updateCurrentTime, but adds clip.startMs to get a time
     * in the source file. It does nothing while playing, so the automatic scrolling does not cause
     * seeks.
     */
    private void seekVideo() {
        if (mPlayHelper.playing) return;
        RecyclerView.ViewHolder currentHolder = mVideoAdapter.findCurrentHolder(mLayoutManager, mRecyclerView);
        if (currentHolder instanceof VideoMergeAdapter.SegmentViewHolder) {
            VideoMergeAdapter.SegmentViewHolder segmentViewHolder = (VideoMergeAdapter.SegmentViewHolder) currentHolder;
            float ratio = mClipFactory.getStepToThumbRatio(segmentViewHolder.segment.clip);
            long startMs = segmentViewHolder.segment.clip.startMs;
            float offset = segmentViewHolder.segment.index * segmentViewHolder.segment.clip.frameStepMs;
            long base = startMs + (long) (ratio * (mPointerLeft - segmentViewHolder.thumbnail.getLeft()) + offset);
            long realTime = 0;
            realTime += base;
            if (segmentViewHolder.segment.index == segmentViewHolder.segment.clip.frameCount - 1 && mPointerLeft - segmentViewHolder.thumbnail.getLeft() >= segmentViewHolder.thumbnail.getWidth() - 1) {
                // At the very end of the last thumbnail, seeks to the clip's end (startMs + clip
                // duration).
                realTime = startMs + segmentViewHolder.segment.clip.getClipDuration();
            }
            mPlayHelper.seekToClip(segmentViewHolder.segment.clip, (int) realTime);
        }
    }

    /**
     * Event and page identifiers that statClickEvent sends with every click report.
     */
    @Override
    protected String getEvct() {
        return "101";
    }

    @Override
    protected String getCurrentSpm() {
        return "biu.crop.0.0";
    }

    @Override
    protected boolean needStatPageVisit() {
        return true;
    }

    private void setPlayIv(boolean isPlaying) {
        mPlayIv.setImageResource(isPlaying ? R.drawable.lf_biu_video_crop_toolbar_pause : R.drawable.lf_biu_video_crop_toolbar_play);
    }

    @Override
    public void onClick(View v) {
        // The play/pause statistic is reported only on the pause click.
        if (v == mCloseIv) { // Close crop view and without a change.
            finish();
        } else if (v == mPlayIv) {
            if (mPlayHelper.playing) {
                videoPause();
                statClickEvent("biu.crop.operate.play_pause");
            } else {
                videoStart();
            }
        } else if (v == mSaveIv) {// Return the crop rect to the caller.
            Intent videoCropResultIntent = new Intent();
            videoCropResultIntent.putExtra(KEY_LOCAL_PATH, mVideoPath);
            videoCropResultIntent.putExtra(KEY_CROP_RECT, mVideoCropView.getCropRect());
            videoCropResultIntent.putExtra(KEY_INDEX, mVideoIndex);
            setResult(RESULT_OK, videoCropResultIntent);
            finish();
            statClickEvent("biu.crop.jump.done");
        }
    }

    /**
     * ClipFactory places the decoded frame into whichever visible strip views match the request.
     */
    @Override
    public void onRetrieveDone(FrameRequest request, Bitmap bitmap) {
        ClipFactory.applyFrameToViews(request, bitmap, mLayoutManager, mRecyclerView);
    }

    /**
     * Playback ended, so only the icon needs resetting back to play.
     */
    @Override
    public void onCompletion() {
        setPlayIv(false);
    }

    /**
     * Converts the playback position into a strip offset and scrolls by the difference from the
     * current scroll. A backward move puts the position at the end of the clip. Otherwise the
     * position is the player position minus clip.startMs; a negative value skips the scroll.
     */
    @Override
    public void updateProgress(VideoClip clip, boolean isBackward) {
        long currentPosition;
        if (isBackward) {
            currentPosition = clip.getClipDuration();
        } else {
            currentPosition = mVideoView.getCurrentPosition() - clip.startMs;
        }
        if (mRecyclerView != null && currentPosition >= 0) {
            float ratio = mClipFactory.getThumbToStepRatio(clip);
            int offset = (int) (currentPosition * ratio);
            int position = mVideoAdapter.getOffsetForPosition(clip, offset);
            int scrollXDistance = position - getScrollXDistance();
            mRecyclerView.scrollBy(scrollXDistance, 0);
        }
    }

    /**
     * Current horizontal scroll = the first visible item's pixel offset minus its left edge. For
     * example, an item starting at 300 px whose left is -20 gives 320. Returns 0 when there is no
     * layout manager or no visible child.
     */
    private int getScrollXDistance() {
        int position;
        int lastOffset = 0;
        if (mLayoutManager != null) {
            position = mLayoutManager.findFirstVisibleItemPosition();
            View firstVisibleChildView = mLayoutManager
                    .findViewByPosition(position);
            lastOffset = firstVisibleChildView != null ? mVideoAdapter
                    .getPixelOffset(position) - firstVisibleChildView.getLeft()
                    : 0;
        }
        return lastOffset;
    }

    private void clipVideo(Rect clipRect) {
        mTransformOutPath = VideoFileUtils.createVideoFile(this).getAbsolutePath();
        Mp4CutTranscoder clipTranscoder = new Mp4CutTranscoder(this);
        int clipWidth = clipRect.width();
        int clipHeight = clipRect.height();
        Pair<Integer, Integer> computeResolution = VideoConfig.computeResolution(mVideoWidth, mVideoHeight);
        clipTranscoder.setTargetSize(computeResolution.first, computeResolution.second);
        boolean isSquarevideo = clipWidth == clipHeight;
        clipTranscoder.cropToFill = isSquarevideo;
        int clipLeft = clipRect.left;
        int clipTop = clipRect.top;
        int width = clipRect.width();
        int height = clipRect.height();
        clipTranscoder.setOverlay(clipLeft, clipTop, width, height);
        clipTranscoder.setPaths(mVideoPath, mTransformOutPath);
        if (mBeginTime >= 0 && mEndTime > 0) {
            clipTranscoder.setCutRange(mBeginTime * 1000, mEndTime * 1000, true);
        }

        clipTranscoder.maxBitrate = VideoConfig.InstanceHolder.getInstance().getBitrate();
        clipTranscoder.transcodeListener = mTransListener;

        try {
            int prepare = clipTranscoder.prepare();
            if (prepare == 10000) {
                clipTranscoder.start();
            } else {
                handleTransformerPrepareErrors(prepare);
            }
        } catch (Exception e) {
            handleTransformerPrepareErrors(10006);
            e.printStackTrace();
        }
    }

    private void handleTransformerPrepareErrors(int errorCode) {
        switch (errorCode) {
            case 10001:
                Toast.makeText(this, R.string.video_show_tip_path_incorrect, Toast.LENGTH_LONG).show();
                break;
            case 10002:
                Toast.makeText(this, R.string.video_show_tip_clip_incorrect, Toast.LENGTH_LONG).show();
                break;
            case 10003:
                Toast.makeText(this, R.string.video_show_tip_size_wrong, Toast.LENGTH_LONG).show();
                break;
            case 10004:
                Toast.makeText(this, R.string.video_show_tip_track_not_exist, Toast.LENGTH_LONG).show();
                break;
            case 10005:
                Toast.makeText(this, R.string.video_show_tip_wrong_decoder, Toast.LENGTH_LONG).show();
                break;
            case 10006:
                Toast.makeText(this, R.string.video_show_tip_wrong_encoder, Toast.LENGTH_LONG).show();
                break;
            case 10007:
                Toast.makeText(this, R.string.video_show_tip_wrong_synthesizer, Toast.LENGTH_LONG).show();
                break;
        }
    }

    private void showProgressDialog(String text) {
        showLoadingDialog(text);
    }

    private void dismissUpload() {
        hideLoadingDialog();
    }

    @Override
    protected void onPause() {
        if (mPlayHelper.playing) {
            videoPause();
        }
        super.onPause();
    }

    /**
     * The back statistic is reported after super.onBackPressed, which finishes the activity by
     * default.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        statClickEvent("biu.crop.jump.back");
    }

    /**
     * Sends a click report made of this page's event id, the given spm and no extra data.
     */
    private void statClickEvent(String spm) {
        StatReporter.reportWithSpmClick(getEvct(), spm, null, null);
    }
}
