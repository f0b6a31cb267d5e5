/*
 * Bottom panel for choosing a video effect and the point where it applies. It inflates a layout
 * with a horizontal list of four effect choices, a ThumbSeekBar, a strip of video frame thumbnails
 * and a position marker. Picking an effect records its list position and type, and shows the seek
 * bar for every type except EFFECT_NONE. Releasing the seek bar reports the progress and runs
 * anim(), which slides the marker across the seek bar width over a time derived from progress and
 * video duration. setVideoInfo starts a FrameExtractThread; its messages reach UiHandler and
 * append frames to the strip. Confirm and cancel both hide the panel before calling the listener.
 */
package com.elrinix.biubiu.media.video.ui.effect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinix.biubiu.media.video.R;
import com.elrinix.biubiu.media.video.ui.edit.VideoEditInfo;
import com.elrinix.biubiu.media.video.ui.edit.VideoFrameAdapter;
import com.elrinix.biubiu.media.video.ui.effect.adapter.EffectViewHolder;
import com.elrinix.biubiu.media.video.ui.effect.adapter.SelectEffectAdapter;
import com.elrinix.biubiu.media.video.ui.effect.bean.EffectBean;
import com.elrinix.biubiu.media.video.utils.DensityUtil;
import com.elrinix.biubiu.media.video.utils.FrameExtractThread;
import com.elrinix.biubiu.media.video.utils.VideoFileUtils;
import com.elrinix.common.util.text.StringUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SelectEffectView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "SelectEffectView";
    /**
     * Effect type codes passed to onEffectClick; the list shows them in the order NONE, BACK,
     * REPEAT, SLOW, not in numeric order.
     */
    public static final int EFFECT_NONE = 0;
    public static final int EFFECT_REPEAT = 1;
    public static final int EFFECT_BACK = 2;
    public static final int EFFECT_SLOW = 3;

    private static final int MAX_COUNT_RANGE = 10; //seekBar上显示的视频帧数

    private ValueAnimator animator;
    private RecyclerView mRecyclerView = null;
    private ImageView mBtnCancel;
    private TextView mImageViewSure;
    private RecyclerView mVideoFrameRecycleView;
    private ThumbSeekBar mSeekBar;
    private ImageView positionView;
    private int mSelectPosition = 0;
    private int mSelectType = 0; //特效type
    private Context mContext;
    private SelectEffectAdapter mAdapter = null;
    private WeakReference<RecyclerView> mRecyclerViewRef = null;

    /**
     * Last progress taken from seek bar drags or setSeekProgress; hideEffectView resets it to 0.
     */
    private int mSeekProgress = 0;
    private OnEffectViewListener mOnEffectViewListener;
    private VideoFrameAdapter mVideoEditAdapter;
    private long mVideoDuration; //视频时长
    private FrameExtractThread mExtractFrameWorkThread;
    private int mVideoFrameW;
    private OnPositionEndListener mPositionEndListener;
    private final RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
    };
    /**
     * Handler() with no Looper argument binds to the looper of the thread that builds the view,
     * which is where frame messages are then handled.
     */
    private final SelectEffectView.UiHandler mUIHandler = new SelectEffectView.UiHandler(this);

    /**
     * The constructors chain to the three-argument one, which sets mContext and runs init(); the
     * later assignments set the same value again.
     */
    public SelectEffectView(Context context) {
        this(context, null);

        mContext = context;
    }

    public SelectEffectView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);

        mContext = context;
    }

    public SelectEffectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;
        init();
    }

    private void init() {
        // Uses screen width because the view has not been measured yet; example screen 1080 px at
        // density 3: (1080 - 2 * 60) / 10 = 96 px per frame.
        mVideoFrameW = getSeekBarWidth() / MAX_COUNT_RANGE;
        LayoutInflater.from(getContext()).inflate(R.layout.lf_ugc_publish_record_select_effect, this, true);

        positionView = (ImageView) findViewById(R.id.id_position_icon);

        mSeekBar = (ThumbSeekBar) findViewById(R.id.seedBar);
        mSeekBar.setVisibility(GONE);
        mSeekBar.setOnThumbSeekBarChangeListener(new ThumbSeekBar.OnThumbSeekBarChangeListener() {
            @Override
            public void onThumbSeekBarValuesChanged(ThumbSeekBar thumbSeekBar, int mSeekProgress) {
                SelectEffectView.this.mSeekProgress = mSeekProgress;
            }

            @Override
            public void onStopTrackingTouch(ThumbSeekBar thumbSeekBar) {
                if (mOnEffectViewListener != null) {
                    mOnEffectViewListener.onSeekProgress(mSeekProgress);
                    anim();
                }
            }
        });

        mBtnCancel = (ImageView) findViewById(R.id.btnCancel);
        mBtnCancel.setOnClickListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerViewEffect);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        int margin = DensityUtil.dip2px(mContext, 20);
        int space = DensityUtil.dip2px(mContext, 37);
        // 20dp outer margins on both ends and 37dp between effect items.
        mRecyclerView.addItemDecoration(new ItemSpaceDecoration(margin, margin, space));

        mRecyclerViewRef = new WeakReference<>(mRecyclerView);
        List<EffectBean> effectBeanList = buildEffectData();
        // Splits the width left after margins and gaps evenly among the items; example 1080 px,
        // density 3: (1080 - 120 - 3 * 111) / 4 = 156 px.
        int itemWidth = (DensityUtil.getScreenWidth(getContext()) - 2 * margin - (effectBeanList.size() - 1) * space) / effectBeanList.size();

        mAdapter = new SelectEffectAdapter(getContext(), effectBeanList, mRecyclerViewRef.get(), itemWidth);
        mAdapter.onItemClickListener = new SelectEffectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, EffectBean effectBean, int pos) {
                mSelectPosition = pos;
                mSelectType = effectBean.type;

                // Seek bar visibility changes only when a listener is set; without one, only the
                // position and type are recorded.
                if (mOnEffectViewListener != null) {
                    if (effectBean.type == EFFECT_NONE) {
                        mSeekBar.setVisibility(GONE);
                    } else {
                        mSeekBar.setVisibility(VISIBLE);
                    }

                    mOnEffectViewListener.onEffectClick(effectBean.type);
                }
            }
        };

        mRecyclerView.setAdapter(mAdapter);

        mImageViewSure = (TextView) findViewById(R.id.btnSure);
        mImageViewSure.setOnClickListener(this);

        mVideoFrameRecycleView = (RecyclerView) findViewById(R.id.id_range_video);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mVideoFrameRecycleView.setLayoutManager(layoutManager);
        mVideoEditAdapter = new VideoFrameAdapter(getContext(), mVideoFrameW);
        mVideoFrameRecycleView.setAdapter(mVideoEditAdapter);
        mVideoFrameRecycleView.setAdapter(mVideoEditAdapter);
        mVideoFrameRecycleView.addOnScrollListener(mOnScrollListener);
    }

    /**
     * Derived from screen width minus 20dp on each side, not from the seek bar's measured width.
     */
    private int getSeekBarWidth() {
        return DensityUtil.getScreenWidth(getContext()) - DensityUtil.dip2px(getContext(), 20) * 2;
    }

    public void anim() {
        if (positionView.getVisibility() == GONE) {
            positionView.setVisibility(VISIBLE);
        }

        // end() jumps a running animation to its final value and runs its end listener, so the
        // marker resets before the new run starts.
        if (animator != null) {
            animator.end();
        }

        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) positionView.getLayoutParams();

        float thumbOffset = mSeekBar.getThumbOffset();
        float width = getSeekBarWidth();

        // EFFECT_BACK moves the marker from the full width back to the thumb offset; other effects
        // move from the thumb offset to the full width.
        if (mAdapter.getItem(mSelectPosition) != null && mAdapter.getItem(mSelectPosition).type == EFFECT_BACK) {
            animator = ValueAnimator.ofFloat(width, thumbOffset);
        } else {
            animator = ValueAnimator.ofFloat(thumbOffset, width);
        }

        // 根据seekBar设置时长
        long duration = (long) ((float) mSeekBar.getProgress() / 100 * mVideoDuration);

        if (duration == 0L) {
            duration = mVideoDuration;
        }

        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The animated value is the marker's left margin in pixels.
                lp.leftMargin = (int) ((float) valueAnimator.getAnimatedValue());
                positionView.setLayoutParams(lp);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The marker returns to the left edge when done; onPositionEnd fires only when
                // both the effect listener and the position listener are set.
                lp.leftMargin = 0;
                positionView.setLayoutParams(lp);

                if (mOnEffectViewListener != null && mPositionEndListener != null) {
                    mPositionEndListener.onPositionEnd();
                }
            }
        });

        animator.start();
    }

    public void setPositionEndListener(OnPositionEndListener listener) {
        mPositionEndListener = listener;
    }

    /**
     * Marks the seek bar invalid with zero progress and zero thumb width, then restarts the
     * marker.
     */
    public void setSeekBarInValid() {
        mSeekBar.setInValid(true);
        setSeekProgress(0);
        mSeekBar.setThumbWidth(0);
        anim();
    }

    /**
     * Both arguments are fractions: progress scales the seek bar range and width scales the seek
     * bar width; example range 100, progress 0.3, width 0.2 on 960 px give 30 and 192 px.
     */
    public void setSeekBarProgressAndThumbWidth(float progress, float width) {
        mSeekBar.setInValid(false);
        setSeekProgress((int) (mSeekBar.getRange() * progress));
        mSeekBar.setThumbWidth((int) (getSeekBarWidth() * width));
        anim();
    }

    public void setVideoInfo(String videoPath, long videoDuration) {
        mVideoDuration = videoDuration;
        // The strip's measured height is read at call time, so before layout the frames are
        // requested with height 0.
        mExtractFrameWorkThread = new FrameExtractThread(mVideoFrameW,
                mVideoFrameRecycleView.getMeasuredHeight(),
                mUIHandler,
                videoPath,
                VideoFileUtils.getTempDirPath(getContext()),
                videoDuration,
                10);
        mExtractFrameWorkThread.start();
    }

    /**
     * Only mSeekProgress is reset; the seek bar keeps its drawn position.
     */
    public void hideEffectView() {
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
        }

        mSeekProgress = 0;
    }

    public void showEffectView() {
        if (getVisibility() == GONE) {
            setVisibility(VISIBLE);
        }

        // Width 0 means no layout has happened yet; the seek bar is reset to zero progress and
        // thumb width, which also runs anim().
        if (getWidth() == 0) {
            setSeekBarProgressAndThumbWidth(0f, 0f);
        } else {
            anim();
        }
    }


    /**
     * 清理临时文件
     */
    public void clearTempImage() {
        if (mVideoEditAdapter.items != null) {
            for (VideoEditInfo info : mVideoEditAdapter.items) {
                // Entries without a valid path are skipped, so only real files are deleted.
                if (!StringUtil.isValidPath(info.path)) {
                    continue;
                }

                File file = new File(info.path);

                if (file.exists()) {
                    file.delete();
                }

            }

        }
    }

    /**
     * The array order fixes the list positions, so position 0 is EFFECT_NONE, matching the initial
     * mSelectPosition of 0, and it is the only bean marked selected.
     */
    private List<EffectBean> buildEffectData() {
        int[] effectType = new int[]{EFFECT_NONE, EFFECT_BACK, EFFECT_REPEAT, EFFECT_SLOW};
        String[] effectInfo = new String[]{
                getResources().getString(R.string.video_filter_origin),
                getResources().getString(R.string.video_effect_flashback),
                getResources().getString(R.string.video_effect_partial_replays),
                getResources().getString(R.string.video_effect_partial_slow_mo)};

        List<EffectBean> list = new ArrayList<>();

        for (int i = 0; i < 4; i++) {
            EffectBean effectBean = new EffectBean();
            effectBean.type = effectType[i];
            effectBean.name = effectInfo[i];
            effectBean.selected = i == 0 ? true : false;
            list.add(effectBean);
        }

        return list;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (getVisibility() == VISIBLE) {
            // Restores the selected look of the chosen item; if its holder is not laid out yet,
            // the adapter is asked to rebind that position instead.
            RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForLayoutPosition(mSelectPosition);
            if (holder != null) {
                ((EffectViewHolder) holder).nameText.setSelected(true);
                ((EffectViewHolder) holder).coverImage.setSelected(true);
            } else {
                mAdapter.notifyItemChanged(mSelectPosition);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The panel hides on any click, even when no listener is set.
        hideEffectView();

        if (mOnEffectViewListener != null) {
            if (v.getId() == R.id.btnCancel) {
                mOnEffectViewListener.onCancelClick();
            } else if (v.getId() == R.id.btnSure) {
                mOnEffectViewListener.onSureClick();
            }
        }
    }

    public void setEffectViewListener(OnEffectViewListener listener) {
        mOnEffectViewListener = listener;
    }

    public int getSeekProgress() {
        return mSeekProgress;
    }

    public void setSeekProgress(int progress) {
        mSeekProgress = progress;
        // The seek bar takes a fraction of its range; example progress 30 with range 100 gives
        // 0.3.
        mSeekBar.setProgress((float) mSeekProgress * 1.0f / mSeekBar.getRange());
    }

    public int getSelectType() {
        return mSelectType;
    }

    public interface OnEffectViewListener {
        public void onSureClick();

        public void onCancelClick();

        public void onEffectClick(int type);

        public void onSeekProgress(int progress);
    }

    public interface OnPositionEndListener {
        public void onPositionEnd();
    }

    private static final class UiHandler extends Handler {

        /**
         * Holds the view weakly; once it is collected, incoming messages are dropped.
         */
        private final WeakReference<SelectEffectView> viewRef;

        public UiHandler(SelectEffectView view) {
            super();
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            final SelectEffectView effectView = viewRef.get();
            if (effectView == null) {
                return;
            }

            switch (msg.what) {
                // Message 0 carries one extracted VideoEditInfo to append to the strip; other
                // codes are ignored.
                case 0: {
                    if (effectView.mVideoEditAdapter == null) {
                        return;
                    }

                    VideoEditInfo info = (VideoEditInfo) msg.obj;
                    effectView.mVideoEditAdapter.addItem(info);
                    break;
                }
            }
        }

    }

}
