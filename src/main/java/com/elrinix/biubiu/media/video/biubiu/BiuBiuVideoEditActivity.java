/*
 * Shows a video trim screen: the source video plays in a fitted view above a horizontal strip of
 * thumbnails, and a cut bar over the strip marks the chosen time range. initData reads the
 * duration and rotated size, initView lays out the player and picks a crop rectangle,
 * initEditVideo builds one VideoClip and sets the starting range, and initPlay hands that clip to
 * the play helper. Scrolling the strip or dragging the cut bar turns pixel positions into
 * milliseconds, which keeps mBeginTime, mEndTime and mCurrentClip in step and seeks the player. On
 * confirm, the range is either returned as-is or transcoded to a temp file whose path is returned.
 */
package com.elrinix.biubiu.media.video.biubiu;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garbeto.media.shortvideo.transcode.cut.Mp4CutTranscoder;
import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.media.video.R;
import com.elrinix.biubiu.media.video.LFVideoBaseActivity;
import com.elrinix.biubiu.media.video.config.VideoConfig;
import com.elrinix.biubiu.media.video.biubiu.module.BiuBiuVideoViewPlayHelper;
import com.elrinix.biubiu.media.video.biubiu.module.ClipFactory;
import com.elrinix.biubiu.media.video.biubiu.module.FrameCache;
import com.elrinix.biubiu.media.video.biubiu.module.FrameRequest;
import com.elrinix.biubiu.media.video.biubiu.module.IRetrieveFrameListener;
import com.elrinix.biubiu.media.video.biubiu.module.VideoClip;
import com.elrinix.biubiu.media.video.ui.edit.CutDurationBar;
import com.elrinix.biubiu.media.video.ui.merge.VideoMergeAdapter;
import com.elrinix.biubiu.media.video.ui.merge.VideoMergeInfo;
import com.elrinix.biubiu.media.video.ui.merge.VideoMergeList;
import com.elrinix.biubiu.media.video.utils.DensityUtil;
import com.elrinix.biubiu.media.video.utils.FastClickGuard;
import com.elrinix.biubiu.media.video.utils.VideoFileUtils;
import com.elrinix.biubiu.media.video.utils.VideoFrameRetriever;
import com.elrinix.common.util.device.DisplayUtil;
import com.elrinix.common.util.text.StringUtil;
import com.uc.base.router.annotation.RouteHostNode;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频裁剪页面，支持预览播放及选择裁剪时间段。
 */

@RouteHostNode(host = "video_cut")
public class BiuBiuVideoEditActivity extends LFVideoBaseActivity implements View.OnClickListener,
        BiuBiuVideoViewPlayHelper.IPlayCallback, IRetrieveFrameListener, CutDurationBar.ICutDurationListener {
    private static final String TAG = BiuBiuVideoEditActivity.class.getSimpleName();

    public static final String KEY_CROP_RECT = "crop_rect";
    public static final String KEY_INDEX = "index";
    private static final String EXTRA_SOURCE_PATH = "sourceLocalPath";
    private static final String EXTRA_PATH = "localPath";
    private static final int MAX_COUNT_RANGE = 10;

    /**
     * Blank space on each side of the thumbnail strip, in pixels; it is also the smallest right
     * padding given to the cut bar.
     */
    private static final int RECYCLERVIEW_MAGIN = DensityUtil.dpToPx(AppGlobals.getContext(), 32.0F);

    /**
     * Opened once in initData to read duration, rotation and size, and released in onDestroy.
     */
    private VideoFrameRetriever mVideoInfoRetriever;
    private String mVideoPath; //需要传入的视频路径
    private int mVideoIndex; //需要传入的视频在列表中的位置
    private long mScrollPos = 0;
    /**
     * Selection bounds in ms. They are kept in step with mCurrentClip's start and end
     * whenever they change.
     */
    private long mBeginTime, mEndTime;

    private long mVideoDuration; //视频总时长
    private long mVideoMinCutTimeLength = 1000; //最小剪切时长为1s
    private long mVideoMaxLengthLimit;
    private int mVideoFrameImageWidth = DensityUtil.dpToPx(AppGlobals.getContext(), 64.0F);//视频每帧图宽
    private int mVideoFrameImageDuration = 3000; //视频每帧时长
    private int mVideoWidth, mVideoHeight;
    private int mVideoViewTopCoverHeight;
    private int mPointX;
    private int mPointY;
    private boolean mNeedClipRect = false;
    private boolean mNeedClipDuration = false;

    private LinearLayoutManager mLayoutManager;
    private BiuBiuVideoView mVideoView;
    private ImageView mVideoPlayPositionIcon;
    private ImageView mVideoPauseView;
    private BiuBiuVideoSelectImageView mVideoSelectView;
    private RecyclerView mVideoFrameRecyclerView; //显示视频缩略图的列表
    private VideoMergeAdapter mVideoAdapter;
    private CutDurationBar mCutDurationBar;
    private ImageView mOkText;

    private BiuBiuVideoSeekBarMaskView mSeekBarMaskView;


    /**
     * Frame cache shared with the thumbnail adapter; onDestroy cancels all of its pending
     * requests.
     */
    private FrameCache mVideoFrameRetriever;

    /**
     * Last scroll state reported by the strip; onScrolled uses it to skip seeking while a fling
     * settles.
     */
    private int mRecyclerViewState = RecyclerView.SCROLL_STATE_IDLE;

    private float mAveragePxMs;//平均每像素对应的毫秒数
    private float mAverageMsPx;//平均一毫秒像素的距离
    private int mVideoClipViewMaxWidth = 0;
    /**
     * Crop rectangle in rotated video pixels, taken from the merge list entry when one exists, or
     * else a centred square from getDefaultClipRect.
     */
    private Rect mClipRect;
    private ClipFactory mClipFactory;
    private VideoClip mCurrentClip;
    private String mTransformOutPath = null; //裁剪处理视频的输出路径
    private String mOutPutFileDirPath;
    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * Created anew for each trim; onDestroy pauses whichever one is current.
     */
    private Mp4CutTranscoder mTranscoder;
    private ValueAnimator mVideoPlayPositionIconAnimator;

    /**
     * Drives playback of the clip on mVideoView and reports back through the IPlayCallback
     * methods.
     */
    private BiuBiuVideoViewPlayHelper mPlayHelper;

    /**
     * Passes the path and the index "-1" as strings in the "router_extra" bundle, as initData
     * expects; with no beginTime or endTime both read as "0", so initEditVideo falls back to the
     * default range. The context must be an Activity because of the cast.
     */
    public static void launch(Context context, String refer, int requestCode, String videoPath) {
        Intent intentCut = new Intent(context, BiuBiuVideoEditActivity.class);
        Bundle routerBundle = new Bundle();
        routerBundle.putString(EXTRA_PATH, videoPath);
        routerBundle.putString(KEY_INDEX, "-1");
        routerBundle.putString("spm", refer);
        intentCut.putExtra("router_extra", routerBundle);
        ((Activity) context).startActivityForResult(intentCut, requestCode);
    }

    /**
     * The order matters: initData supplies sizes and durations for initView's layout, initView
     * creates the adapter and cut bar that initEditVideo fills, and initPlay needs the clip that
     * initEditVideo creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_edit_biu);
        initData();
        initView();
        initEditVideo();
        initPlay();
    }

    @Override
    protected String getEvct() {
        return "101";
    }

    @Override
    protected String getCurrentSpm() {
        return "biu.trim.0.0";
    }

    @Override
    protected boolean needStatPageVisit() {
        return true;
    }

    private void initData() {
        // Every value arrives as a string in the "router_extra" bundle; KEY_INDEX has no default,
        // so it must be present and numeric.
        mVideoPath = getIntent().getBundleExtra("router_extra").getString(EXTRA_PATH, null);
        mVideoIndex = Integer.valueOf(getIntent().getBundleExtra("router_extra").getString(KEY_INDEX));
        mBeginTime = Long.valueOf(getIntent().getBundleExtra("router_extra").getString("beginTime", "0"));
        mEndTime = Long.valueOf(getIntent().getBundleExtra("router_extra").getString("endTime", "0"));

        new StringBuilder("initData mVideoPath=").append(mVideoPath).append(", mVideoIndex=").append(mVideoIndex)
                .append(", mBeginTime=").append(mBeginTime).append(", mEndTime=").append(mEndTime);

        //读取视频时长及宽高
        try {
            mVideoInfoRetriever = new VideoFrameRetriever(mVideoPath);
            // The duration text is parsed as a whole number of milliseconds, and a parse failure
            // falls into the catch below along with a failure to open the file.
            mVideoDuration = Long.valueOf(mVideoInfoRetriever.getDurationText());

            // 旋转90/270度时宽高互换
            int rotation = mVideoInfoRetriever.getRotation();
            // At 90 or 270 degrees the stored frame is shown on its side, so width and height are
            // swapped to match what the viewer sees.
            if (rotation == 0 || rotation == 180) {
                mVideoWidth = mVideoInfoRetriever.getWidth();
                mVideoHeight = mVideoInfoRetriever.getHeight();
            } else {
                mVideoWidth = mVideoInfoRetriever.getHeight();
                mVideoHeight = mVideoInfoRetriever.getWidth();
            }

            new StringBuilder("initData mVideoWidth=").append(mVideoWidth).append(", mVideoHeight=")
                    .append(mVideoHeight).append(", mVideoDuration=").append(mVideoDuration);
        } catch (Exception e) {
            // On any failure while reading the file, a toast is shown and the activity is
            // finished.
            Toast.makeText(this, R.string.video_show_tip_file_not_exist2, Toast.LENGTH_LONG).show();
            finish();
        }

        mVideoFrameRetriever = new FrameCache(this);
        mClipFactory = new ClipFactory(mVideoFrameImageWidth);
        mVideoClipViewMaxWidth = DensityUtil.getScreenWidth(this) - 2 * RECYCLERVIEW_MAGIN; //设置剪辑截图列表最大区域

        mVideoMaxLengthLimit = VideoConfig.InstanceHolder.getInstance().getDefaultMaxTime();

        //单帧图的时长不小于最大裁剪时长在剪辑区域内一帧图宽度所对应的时长
        float mDefaultPx = mVideoMaxLengthLimit * 1.0f / mVideoClipViewMaxWidth * mVideoFrameImageWidth;

        // The per-thumbnail duration only grows, so the 11520 ms from the example replaces the
        // default 3000, while a result below 3000 leaves 3000 in place.
        if (mVideoFrameImageDuration < mDefaultPx) {
            mVideoFrameImageDuration = (int) Math.ceil(mDefaultPx);
        }
        mTransformOutPath = null;
    }

    private void initView() {
        mOkText = (ImageView) findViewById(R.id.id_tv_ok);
        mOkText.setOnClickListener(this);
        findViewById(R.id.id_iv_cancel).setOnClickListener(this);

        mVideoView = (BiuBiuVideoView) findViewById(R.id.id_video_view);
        mVideoView.setClickable(true);
        mVideoView.setOnClickListener(this);
        mPlayHelper = new BiuBiuVideoViewPlayHelper(mVideoView, this);

        mVideoPauseView = (ImageView) findViewById(R.id.id_iv_video_pause);

        mVideoPlayPositionIcon = (ImageView) findViewById(R.id.id_position_icon);
        mVideoPlayPositionIcon.setVisibility(View.INVISIBLE);

        mVideoFrameRecyclerView = (RecyclerView) findViewById(R.id.id_range_video);

        mCutDurationBar = (CutDurationBar) findViewById(R.id.cdb_cut_bar);

        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mVideoFrameRecyclerView.setLayoutManager(mLayoutManager);
        mCutDurationBar.setCutDurationListener(this);

        // The adapter gets the thumbnail width, the same margin on both sides, and the shared
        // frame cache.
        mVideoAdapter = new VideoMergeAdapter(
                this, mVideoFrameImageWidth, RECYCLERVIEW_MAGIN, RECYCLERVIEW_MAGIN, mVideoFrameRetriever);
        mVideoFrameRecyclerView.setAdapter(mVideoAdapter);

        mVideoFrameRecyclerView.addOnScrollListener(mOnScrollListener);

        mScreenWidth = DisplayUtil.getScreenWidth();
        mScreenHeight = DisplayUtil.getScreenHeight();

        //底部控制容器的高度是固定值178dp
        ImageView bottomImg = (ImageView) findViewById(R.id.id_video_bottom);
        // The bottom panel is given a fixed 178 dp height, and that same value is subtracted from
        // the screen height when the video view is sized.
        int bottomContainerHeight = DensityUtil.dpToPx(this, 178.0F);
        RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                bottomContainerHeight);
        bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomImg.setBackgroundColor(getResources().getColor(R.color.lf_biu_bottom_panel_bg));
        bottomImg.setLayoutParams(bottomLayoutParams);

        mSeekBarMaskView = (BiuBiuVideoSeekBarMaskView) findViewById(R.id.id_seekbar_mask);

        //以屏幕宽度为基准计算videoView的高度，超出底部容器以上的可用高度时，以可用高度为准按比例缩放
        int videoViewWidth = mScreenWidth;
        // The view first takes the full screen width at the video's aspect ratio; for a 1920x1080
        // video on a 1080 px wide screen the height is 1080 / 1920 * 1080 = 607 px, centred
        // vertically in the space above the panel.
        int videoViewHeight = (int) (mVideoHeight * 1.0f / mVideoWidth * videoViewWidth);
        int maskTopHeight = 0;
        int maskBottomHeight = bottomContainerHeight;
        int videoViewLeftMargin = 0;
        int videoViewTopMargin = (mScreenHeight - videoViewHeight - bottomContainerHeight) / 2;
        // If the scaled height does not fit above the bottom panel (a tall video), the height
        // becomes the screen height minus the panel, the width is scaled from it, and the view is
        // centred horizontally at the top.
        if (mScreenHeight - maskTopHeight - maskBottomHeight - videoViewHeight < 0) {
            //以顶部及底部的容器高度为准
            videoViewHeight = mScreenHeight - maskBottomHeight;
            videoViewWidth = (int) (videoViewHeight * 1.0f / mVideoHeight * mVideoWidth);
            videoViewLeftMargin = (mScreenWidth - videoViewWidth) / 2;
            videoViewTopMargin = 0;
        }
        mVideoView.setLayoutParams(new RelativeLayout.LayoutParams(videoViewWidth, videoViewHeight));
        ((RelativeLayout.LayoutParams) mVideoView.getLayoutParams()).leftMargin = videoViewLeftMargin;
        ((RelativeLayout.LayoutParams) mVideoView.getLayoutParams()).topMargin = videoViewTopMargin;
        new StringBuilder("initView videoViewWidth=").append(videoViewWidth).append(", videoViewHeight=").append(videoViewHeight);
        new StringBuilder("initView leftMargin=").append(videoViewLeftMargin).append(", topMargin=").append(videoViewTopMargin);

        mClipRect = null;
        //查找是否有剪切数据
        if (mVideoIndex >= 0) {
            VideoMergeList videoItemInfoListHelper = VideoMergeList.getInstance();
            List<VideoMergeInfo> videoItemInfoList = videoItemInfoListHelper.videoInfos;
            if (mVideoIndex >= 0 && mVideoIndex < videoItemInfoList.size()) {
                VideoMergeInfo info = videoItemInfoList.get(mVideoIndex);
                Rect clipRect = info.cropRect;
                if (clipRect != null) {
                    mClipRect = clipRect;
                }
            }
        }

        //没有剪切数据则设置初始化值
        if (mClipRect == null) {
            // Used when the index is -1, out of range, or the entry has no crop rectangle; it may
            // still be null if the file cannot be read.
            mClipRect = getDefaultClipRect(mVideoPath);
        }

        ((RelativeLayout.LayoutParams) mVideoPauseView.getLayoutParams()).topMargin = videoViewTopMargin + videoViewHeight / 2;
        mVideoPauseView.setVisibility(View.VISIBLE);

    }

    private void initEditVideo() {
        VideoMergeInfo videoItemInfo = new VideoMergeInfo();
        videoItemInfo.videoPath = this.mVideoPath;
        // One clip covers the whole file, cut into thumbnails of mVideoFrameImageDuration ms each;
        // the rest of the setup runs only when the factory returns a clip.
        mCurrentClip = mClipFactory.createClip(videoItemInfo, mVideoFrameImageDuration);
        if (mCurrentClip != null) {
            mCurrentClip.trimStart = false;
            mVideoAdapter.addSegment(mCurrentClip);

            //根据参数指定开始和结束时间
            if (mBeginTime < 0
                    || mEndTime <= mBeginTime
                    || mEndTime > mVideoDuration) {
                //参数不正确，则通过默认的裁剪长度计算
                mBeginTime = 0;
                // The limit gets 500 ms of slack, so with a 60000 ms limit a 60400 ms video keeps
                // its full length here and is then trimmed to 60000 by the cap below.
                if (isOverMaxLength(mVideoDuration)) {
                    mEndTime = mVideoMaxLengthLimit;
                } else {
                    mEndTime = mVideoDuration;
                }
            }

            //截取时间的长度不能超过mVideoMaxLengthLimit的长度
            if (mEndTime - mBeginTime > mVideoMaxLengthLimit) {
                mEndTime = mBeginTime + mVideoMaxLengthLimit;
            }
            // Keeps the clip in step with the selection fields.
            mCurrentClip.setStartMs(mBeginTime);
            mCurrentClip.endMs = mEndTime;

            //计算最大裁剪时间
            long maxCutDuration = (this.mVideoMaxLengthLimit > mVideoDuration) ? mVideoDuration : this.mVideoMaxLengthLimit;
            // Milliseconds per strip pixel, e.g. 3000 ms / 192 px = 15.625; its inverse below
            // gives pixels per millisecond.
            mAveragePxMs = (mVideoFrameImageDuration * 1.0f / (float) mVideoFrameImageWidth) * 1.0f;
            mOutPutFileDirPath = VideoFileUtils.getTempDirPath(this);
            mAverageMsPx = 1.0f / mAveragePxMs;

            //设置视频缩略图列表两侧空余的宽度
            int contentLeft = RECYCLERVIEW_MAGIN;
            // Right padding is the screen width left over after the left margin and the full
            // strip; for a 1080 px screen, a 84 px margin and a 640 px strip that is 356 px, and a
            // strip wider than the screen is held at the margin.
            int contentRight = (int) (mScreenWidth - (contentLeft + mAverageMsPx * mVideoDuration));
            if (contentRight < RECYCLERVIEW_MAGIN) {
                contentRight = RECYCLERVIEW_MAGIN;
            }
            mCutDurationBar.setContentPadding(contentLeft, contentRight);
            mCutDurationBar.initData(mVideoMinCutTimeLength,
                    maxCutDuration,
                    mBeginTime, mEndTime,
                    mAveragePxMs);

            // Shows the frame at the start of the range; only on API 22 and lower does playback
            // start right away, while newer versions wait for a tap on the video view.
            mPlayHelper.seekToClip(mCurrentClip, (int) mBeginTime);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                videoStart();
            }

            updateMask();
        }
    }

    private void initPlay() {
        if (this.mCurrentClip != null) {
            mPlayHelper.prepareClip(mCurrentClip);
            // The helper shares the adapter's segment list, not a copy made here.
            mPlayHelper.clips = mVideoAdapter.segments;
        }
    }

    @Override
    public void onDragDone(float cutLeft) {
        if (mPlayHelper.playing) {
            videoPause();
        }
        updateMask();
        updateCutTime();
        seekVideo(cutLeft);
    }

    @Override
    public void onAdjustCutPositionOnInit(long startMillis) {
        //开始播放的缩略图的位置，计算生成
        int cutLeftTemp = (int) (this.mAverageMsPx * startMillis - (mCutDurationBar.getCutLeft() - (float) RECYCLERVIEW_MAGIN));
        int position = 0; //recyclerView的第一个子view
        int offset = 0; //第一个子view的偏移量
        if (cutLeftTemp > RECYCLERVIEW_MAGIN) {
            position = (cutLeftTemp - RECYCLERVIEW_MAGIN) / mVideoFrameImageWidth + 1;
            offset = cutLeftTemp - RECYCLERVIEW_MAGIN - (position - 1) * mVideoFrameImageWidth;
        }
        mLayoutManager.scrollToPositionWithOffset(position, -offset);
        updateMask();
        updateCutTime();
    }

    /**
     * Does nothing when the x position is not over a thumbnail of the current clip.
     */
    private void seekVideo(float cutPositionXOffset) {
        long time = getVideoTime(cutPositionXOffset);
        if (time >= 0) {
            mPlayHelper.seekToClip(mCurrentClip, (int) time);
        }
    }

    /**
     * Maps a screen x inside the strip to a time in the clip: the thumbnail index times the clip's
     * frame step, plus the pixel offset into that thumbnail times the factory's ratio. With index
     * 2, a 3000 ms step, a ratio of 20 and x 40 px past the thumbnail's left edge, the result is
     * 6000 + 800 = 6800 ms. It returns -1 when no matching thumbnail is found.
     */
    private long getVideoTime(float cutPositionXOffset) {
        long videoTime = -1;
        RecyclerView.ViewHolder holder = VideoMergeAdapter.findHolderAtX(mLayoutManager, mVideoFrameRecyclerView, (int) cutPositionXOffset);
        VideoMergeAdapter.SegmentViewHolder holderInfo = null;
        if (holder instanceof VideoMergeAdapter.SegmentViewHolder) {
            holderInfo = (VideoMergeAdapter.SegmentViewHolder) holder;
            if (mCurrentClip == holderInfo.segment.clip) {
                float ratio = mClipFactory.getStepToThumbRatio(mCurrentClip);
                videoTime = (long) (holderInfo.segment.index * holderInfo.segment.clip.frameStepMs + ratio * (cutPositionXOffset - holderInfo.thumbnail.getLeft()));
                // The last pixel of the last thumbnail snaps to the clip's full duration, so the
                // end of the video can be reached despite rounding.
                if (holderInfo.segment.index == mCurrentClip.frameCount - 1
                        && (cutPositionXOffset - holderInfo.thumbnail.getLeft()) >= holderInfo.thumbnail.getWidth() - 1) {
                    videoTime = mCurrentClip.durationMs;
                }
            }
        }
        return videoTime;
    }


    /**
     * Sends the strip's visible content edges and the cut bar's outer frame edges to the mask
     * view; nothing happens while the strip has no visible items.
     */
    private void updateMask() {
        Pair<Integer, Integer> contentPosition = getRecyclerViewContentPosition();
        if (contentPosition != null) {
            this.mSeekBarMaskView.updateMask(
                    contentPosition.first.intValue(),
                    (int) this.mCutDurationBar.getLeftFrameLeft(),
                    (int) this.mCutDurationBar.getRightFrameRight(),
                    contentPosition.second.intValue());
        }
    }

    /**
     * The start comes from the time under the cut bar's left edge, clamped to 0 when that spot is
     * not over a thumbnail, and the end is the start plus the bar's span; both go back into the
     * clip as well.
     */
    private void updateCutTime() {
        //左边相对seekBar左侧据离
        mBeginTime = (int) getVideoTime(mCutDurationBar.getCutLeft());
        if (mBeginTime < 0) {
            mBeginTime = 0;
        }
        //右边
        mEndTime = (int) (mBeginTime + mCutDurationBar.getCutDuration());

        mCurrentClip.setStartMs(mBeginTime);
        mCurrentClip.endMs = mEndTime;

    }

    /**
     * Returns the left edge of the first visible thumbnail and the right edge of the last one. It
     * skips the first and last adapter positions, which the code treats as margin items, or
     * returns null when no item is visible.
     */
    private Pair<Integer, Integer> getRecyclerViewContentPosition() {
        int firstPos = mLayoutManager.findFirstVisibleItemPosition();
        int lastPos = mLayoutManager.findLastVisibleItemPosition();
        Pair<Integer, Integer> pair = null;
        if (firstPos != RecyclerView.NO_POSITION && lastPos != RecyclerView.NO_POSITION) {
            if (firstPos == 0) {
                firstPos++;
            }
            if (lastPos == mLayoutManager.getItemCount() - 1) {
                lastPos--;
            }
            int contentStart = mLayoutManager.findViewByPosition(firstPos).getLeft();
            int contentEnd = mLayoutManager.findViewByPosition(lastPos).getRight();
            pair = new Pair<>(contentStart, contentEnd);
        }
        return pair;
    }

    /**
     * Taps that come too close together are dropped before any button is handled.
     */
    @Override
    public void onClick(View view) {
        if (FastClickGuard.isFastClick()) {
            return;
        }
        if (view.getId() == R.id.id_iv_cancel) {
            onBackPressed();
            statClickEvent("biu.trim.jump.back", null);
        } else if (view.getId() == R.id.id_tv_ok) { //ok
            // When neither the range nor the crop needs changing, the source path is returned at
            // once with no transcoding.
            if (!checkIfNeedClip()) {
                finishCutAction();
            } else {
                if (mPlayHelper.playing) {
                    videoPause();
                }

                // The confirm button is disabled only while clipVideo sets up and starts the
                // transcoder; completion is reported later through mTransListener.
                mOkText.setClickable(false);
                clipVideo();
                mOkText.setClickable(true);

                //埋点
                Map<String, String> args = new HashMap<>();
                args.put("src_w", String.valueOf(mVideoWidth));
                args.put("src_h", String.valueOf(mVideoHeight));
                StatReporter.reportEvent("video", "video_clip", args);
            }
        } else if (view.getId() == this.mVideoView.getId()) { //videoView
            if (mPlayHelper.playing) {
                videoPause();
            } else {
                videoStart();
            }
        }
    }

    /**
     * 检测是否需要裁剪
     *
     * @return 需要裁剪时长或画面时返回true
     */
    private boolean checkIfNeedClip() {
        // The duration is cut unless the range spans exactly the whole video; for a 15000 ms
        // video, 0 to 15000 needs no cut, while 0 to 14000 does.
        if (mEndTime - mBeginTime == mVideoDuration) {
            //裁剪时长等于视频总时长时不需要裁剪时长
            mNeedClipDuration = false;
        } else {
            mNeedClipDuration = true;
        }

        // With the default centred square, any non-square video needs a crop (1080 wide versus
        // 1920), whereas a square video does not. When the rectangle is null, mNeedClipRect keeps
        // its last value.
        if (mClipRect != null) {
            if (mClipRect.left == 0 && mClipRect.top == 0
                    && mClipRect.width() == mVideoWidth
                    && mClipRect.height() == mVideoHeight) {
                //裁剪区域为整个画面时不需要裁剪画面
                mNeedClipRect = false;
            } else {
                mNeedClipRect = true;
            }
        }

        return mNeedClipDuration || mNeedClipRect;
    }


    /**
     * Keeps the pause icon in step with playback: it is hidden while playing and shown while
     * paused.
     */
    private void videoStart() {
        mPlayHelper.play();
        mVideoPauseView.setVisibility(View.INVISIBLE);
    }

    private void videoPause() {
        mPlayHelper.pause();
        mVideoPauseView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen always pauses playback; nothing resumes it in onResume.
        if (mPlayHelper.playing) {
            videoPause();
        }
    }

    /**
     * 设置需要裁剪的矩形区域的值
     *
     * @param videoviewLeft videoView相对屏幕的left
     * @param videoviewTop  videoView相对屏幕的top
     */
    private void setClipRect(int videoviewLeft, int videoviewTop) {
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        // Turns how far the view has been dragged into a video-pixel offset, e.g. a view 2160 px
        // wide at left -540 over a 1920 px wide video gives 540 / 2160 * 1920 = 480.
        if (this.mVideoWidth >= this.mVideoHeight) {
            left = (int) ((Math.abs(videoviewLeft) * 1.0f / mVideoView.getWidth()) * this.mVideoWidth);
            right = mVideoHeight;
            bottom = mVideoHeight;
        } else {
            if (videoviewTop >= 0) {
                top = (int) ((Math.abs(videoviewTop - this.mVideoViewTopCoverHeight) * 1.0f / mVideoView.getHeight()) * this.mVideoHeight);
            } else {
                top = (int) ((Math.abs(videoviewTop) + this.mVideoViewTopCoverHeight) * 1.0f / mVideoView.getHeight() * this.mVideoHeight);
            }
            right = mVideoWidth;
            bottom = mVideoWidth;
        }
        // The stored rectangle is set at the origin with both sides equal to mVideoWidth, whatever
        // offsets were computed above.
        mClipRect.left = 0;
        mClipRect.top = 0;
        mClipRect.right = mVideoWidth;
        mClipRect.bottom = mVideoWidth;

        new StringBuilder("setClipRect").append(String.format("videoviewLeft=%d, videoviewTop=%d, mVideoWidth=%d, mVideoHeight=%d, left=%d, top=%d, right=%d, bottom=%d",
                videoviewLeft, videoviewTop, mVideoWidth, mVideoHeight, left, top, right, bottom));
    }

    /**
     * 裁剪
     */
    private void clipVideo() {
        showProgressDialog("Trimming...");

        //将前一次的删除
        deleteTransforFile();

        // Each trim writes to a fresh file, and its path is kept so that later cleanup and
        // finishCutAction can find it.
        File clipOutFile = VideoFileUtils.createVideoFile(this);
        mTransformOutPath = clipOutFile.getAbsolutePath();

        mTranscoder = new Mp4CutTranscoder(this);
        int clipRight = mClipRect.right;
        int clipBottom = mClipRect.bottom;
        Pair<Integer, Integer> maxSize = VideoConfig.computeResolution(mVideoWidth, mVideoHeight);

        int width = mVideoWidth;
        int height = mVideoHeight;

        // Output keeps the source's rotated width and height, with cropToFill turned off.
        mTranscoder.setTargetSize(width, height);
        boolean isSquare = clipRight == clipBottom;
        mTranscoder.cropToFill = false;
        int clipWidth = mVideoWidth;
        int clipHeight = mVideoHeight;

        mTranscoder.setPaths(mVideoPath, mTransformOutPath);
        new StringBuilder("clipVideo setMaxSize(").append(maxSize.first).append(",").append(maxSize.second).append(")");
        new StringBuilder("clipVideo setSquarevideo(").append(isSquare).append(")");
        new StringBuilder("clipVideo setClipRect(0, 0, ").append(clipWidth).append(", ").append(clipHeight).append(")");
        new StringBuilder("clipVideo src path=").append(mVideoPath);
        new StringBuilder("clipVideo dest path=").append(mTransformOutPath);
        new StringBuilder("clipVideo setTime beginTime=").append(mBeginTime).append(", endTime=").append(mEndTime);

        // The selection bounds are in milliseconds and are multiplied by 1000 before being passed;
        // the true flag goes through as given.
        mTranscoder.setCutRange(mBeginTime * 1000, mEndTime * 1000, true);
        mTranscoder.maxBitrate = VideoConfig.InstanceHolder.getInstance().getBitrate();

        // Must be set before start so that progress, finish and interrupt callbacks reach this
        // screen.
        mTranscoder.transcodeListener = mTransListener;
        try {
            // Only a prepare result of 10000 starts transcoding; any other code, or an exception
            // from prepare or start, goes to the error handler, and exceptions show the same
            // message as code 10006.
            int errorCode = mTranscoder.prepare();
            if (errorCode == 10000) {
                mTranscoder.start();
            } else {
                handleTransformerPrepareErrors(errorCode);
            }
        } catch (Exception e) {
            handleTransformerPrepareErrors(10006);
            e.printStackTrace();
        }
    }

    /**
     * Each known code shows its own message resource, and an unknown code shows none; in every
     * case the dialog is closed, the button is re-enabled and playback resumes.
     */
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

        recoverWidgetsState();
        if (!mPlayHelper.playing) {
            mPlayHelper.play();
        }
    }

    /**
     * A transcoded file already holds only the chosen range, so the result reports a start of 0
     * and an end equal to the range length; with no output file the source path is returned
     * instead.
     */
    private void finishCutAction() {
        String pathString = TextUtils.isEmpty(this.mTransformOutPath) ? mVideoPath : this.mTransformOutPath;
        Intent intent = new Intent();
        intent.putExtra("index", mVideoIndex);
        // The range is returned as numeric extras, not as the strings that launch sends.
        intent.putExtra("beginTime", 0);
        intent.putExtra("endTime", mEndTime - mBeginTime);
        intent.putExtra(EXTRA_PATH, pathString);
        setResult(RESULT_OK, intent);

        new StringBuilder("finishCutAction index:").append(mVideoIndex)
                .append(", mLeftProgress=").append(mBeginTime)
                .append(", mRightProgress=").append(mEndTime);
        // The result string records whether the duration and the crop were cut, as set by the last
        // checkIfNeedClip call.
        statClickEvent("biu.trim.jump.done", statClipResult());
        finish();
    }

    private void recoverWidgetsState() {
        mOkText.setClickable(true);
        dismissUpload();
    }

    private void showProgressDialog(String msg) {
        this.showLoadingDialog(msg);
    }


    private void dismissUpload() {
        this.hideLoadingDialog();
    }

    /**
     * A successful result from a screen opened from here is passed straight back to this screen's
     * caller, and this screen then closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            //下级页面返回成功时，透传结果并关闭当前页面
            setResult(resultCode, data);
            finish();
        }
    }

    /**
     * Drags the video view along one axis inside its parent: sideways for wide or square video and
     * up and down for tall video, measured from the point of the last down event.
     */
    private final View.OnTouchListener mOnVideoViewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mPointX = (int) motionEvent.getX();
                    mPointY = (int) motionEvent.getY();
                    new StringBuilder("VideoView ACTION_DOWN mPointX:").append(mPointX).append(", mPointY:").append(mPointY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = motionEvent.getX() - mPointX;
                    float dy = motionEvent.getY() - mPointY;
                    int first;
                    int last;
                    int top = 0;
                    int bottom = 0;
                    if (dx != 0 || dy != 0) {
                        if (BiuBiuVideoEditActivity.this.mVideoWidth >= BiuBiuVideoEditActivity.this.mVideoHeight) {
                            first = (int) (view.getLeft() + dx);
                            last = (int) (view.getRight() + dx);
                            top = view.getTop();
                            bottom = view.getBottom();
                            // A move is applied only if the view would still reach past both
                            // screen edges afterwards, so the video always covers the full width.
                            if (first >= 0 || last < BiuBiuVideoEditActivity.this.mScreenWidth) {
                                break;
                            }

                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                            layoutParams.leftMargin += dx;
                            view.setLayoutParams(layoutParams);
                        } else {
                            first = view.getLeft();
                            last = view.getRight();
                            top = (int) (view.getTop() + dy);
                            bottom = (int) (view.getBottom() + dy);
                            // A move is applied only while the view still covers a screen-width
                            // square starting at mVideoViewTopCoverHeight.
                            if (top > BiuBiuVideoEditActivity.this.mVideoViewTopCoverHeight
                                    || bottom < BiuBiuVideoEditActivity.this.mScreenWidth + BiuBiuVideoEditActivity.this.mVideoViewTopCoverHeight) {
                                break;
                            }

                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                            layoutParams.topMargin += dy;
                            view.setLayoutParams(layoutParams);
                        }

                        view.invalidate();
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Every scroll moves the thumbnails under a fixed cut bar, so the mask and the selected times
     * are recomputed on each step.
     */
    private final RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            updateMask();
            updateCutTime();
            // No seeking while a fling settles; the final position is sought once the state
            // becomes idle.
            if (mRecyclerViewState != RecyclerView.SCROLL_STATE_SETTLING) {
                seekVideo(mCutDurationBar.getCutLeft());
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            mRecyclerViewState = newState;
            // The player seeks once scrolling stops, and any scroll that starts pauses playback.
            if (mRecyclerViewState == RecyclerView.SCROLL_STATE_IDLE) {
                seekVideo(mCutDurationBar.getCutLeft());
            } else {
                if (mPlayHelper.playing) {
                    videoPause();
                }
            }
        }
    };

    /**
     * Each callback posts its work to the UI thread with runOnUiThread before it touches the
     * dialog or widgets.
     */
    private Mp4CutTranscoder.OnTranscodeListener mTransListener = new Mp4CutTranscoder.OnTranscodeListener() {
        @Override
        public void onProgress(final int progress) {
            BiuBiuVideoEditActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BiuBiuVideoEditActivity.this.getProgressDialog().setProgress(progress);
                }
            });
        }

        @Override
        public void onFinished() {
            BiuBiuVideoEditActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On success the dialog is closed and the new file's path is returned to the
                    // caller.
                    BiuBiuVideoEditActivity.this.recoverWidgetsState();
                    BiuBiuVideoEditActivity.this.finishCutAction();
                }
            });
        }

        @Override
        public void onInterrupted() {
            BiuBiuVideoEditActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On interruption the partial output file is deleted and playback resumes.
                    BiuBiuVideoEditActivity.this.recoverWidgetsState();
                    BiuBiuVideoEditActivity.this.deleteTransforFile();
                    if (!BiuBiuVideoEditActivity.this.mPlayHelper.playing) {
                        BiuBiuVideoEditActivity.this.mPlayHelper.play();
                    }

                }
            });
        }
    };

    /**
     * Puts each decoded thumbnail into whichever visible strip views match the request.
     */
    @Override
    public void onRetrieveDone(FrameRequest request, Bitmap bitmap) {
        ClipFactory.applyFrameToViews(request, bitmap, mLayoutManager, mVideoFrameRecyclerView);
    }

    /**
     * Shows the pause icon when playback reaches the end.
     */
    @Override
    public void onCompletion() {
        mVideoPauseView.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateProgress(VideoClip clip, boolean completed) {
        new StringBuilder("currentPosition：").append(mVideoView.getCurrentPosition());
    }

    /**
     * Going back removes any trimmed file, because its path will not be returned.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        deleteTransforFile();
    }

    /**
     * Coming back to this screen removes any earlier trimmed output, so the next confirm starts
     * from the source.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        deleteTransforFile();
    }

    /**
     * Stops playback and frame work, releases the retriever and the helper, and pauses any running
     * transcoder.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.mVideoPlayPositionIconAnimator != null) {
            this.mVideoPlayPositionIconAnimator.cancel();
        }

        if (this.mVideoView != null) {
            this.mVideoView.stop();
        }

        if (this.mVideoInfoRetriever != null) {
            this.mVideoInfoRetriever.release();
        }
        if (this.mTranscoder != null) {
            this.mTranscoder.pause();
        }
        this.mVideoFrameRecyclerView.removeOnScrollListener(this.mOnScrollListener);
        this.mVideoFrameRetriever.cancelAll();
        mPlayHelper.release();
    }

    /**
     * The 500 ms of slack lets a video slightly longer than the limit be treated as fitting.
     */
    private boolean isOverMaxLength(long videoDuration) {
        return videoDuration > this.mVideoMaxLengthLimit + 500;
    }

    /**
     * Deletes the current output file if it exists and clears the path, so finishCutAction then
     * falls back to the source path.
     */
    public void deleteTransforFile() {
        if (StringUtil.isNotEmpty(mTransformOutPath)) {
            File outFile = new File(this.mTransformOutPath);
            if (outFile.exists()) {
                outFile.delete();
            }
            mTransformOutPath = null;
        }
    }

    /**
     * Attaches a "result" property only when the result string is non-empty.
     */
    private void statClickEvent(String eventName, String result) {
        Map<String, String> properties = null;
        if (!StringUtil.isEmpty(result)) {
            properties = new HashMap<>();
            properties.put("result", result);
        }
        StatReporter.reportWithSpmClick(getEvct(), eventName, null, properties);
    }

    /**
     * 裁剪结果的统计值
     *
     * @return 两位标记，第一位表示是否裁剪时长，第二位表示是否裁剪画面，例如11，00，10等
     */
    private String statClipResult() {
        // The first digit is the duration flag and the second the crop flag, so a cut range on a
        // square video gives "10".
        String result = "";
        if (mNeedClipDuration) {
            result += "1";
        } else {
            result += "0";
        }

        if (mNeedClipRect) {
            result += "1";
        } else {
            result += "0";
        }
        return result;
    }

    /**
     * Reads the rotated size and returns a centred square whose side is the shorter dimension, or
     * null if the file cannot be read; the retriever is released in every case.
     */
    private Rect getDefaultClipRect(String videoFile) {
        int videoWidth, videoHeight;
        VideoFrameRetriever infoUtil = null;
        try {
            infoUtil = new VideoFrameRetriever(videoFile);
            int rotation = infoUtil.getRotation();
            if (rotation == 0 || rotation == 180) {
                videoWidth = infoUtil.getWidth();
                videoHeight = infoUtil.getHeight();
            } else {
                videoWidth = infoUtil.getHeight();
                videoHeight = infoUtil.getWidth();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (infoUtil != null) {
                infoUtil.release();
            }
        }

        Rect clipRect = new Rect();
        // A 1920x1080 video gives left 420 and the rectangle (420, 0, 1500, 1080); a 720x1280
        // video gives top 280 and the rectangle (0, 280, 720, 1000). An equal width and height
        // takes the second branch and gives the full frame.
        if (videoWidth > videoHeight) {
            clipRect.left = (videoWidth - videoHeight) / 2;
            clipRect.top = 0;
            clipRect.right = clipRect.left + videoHeight;
            clipRect.bottom = clipRect.top + videoHeight;
        } else {
            clipRect.left = 0;
            clipRect.top = (videoHeight - videoWidth) / 2;
            clipRect.right = clipRect.left + videoWidth;
            clipRect.bottom = clipRect.top + videoWidth;
        }

        new StringBuilder("getDefaultClipRect videoFile:").append(videoFile)
                .append(", width:").append(videoWidth)
                .append(", height:").append(videoHeight);
        new StringBuilder("getDefaultClipRect left:").append(clipRect.left)
                .append(", top:").append(clipRect.top)
                .append(", right:").append(clipRect.right)
                .append(", bottom:").append(clipRect.bottom);
        return clipRect;
    }
}
