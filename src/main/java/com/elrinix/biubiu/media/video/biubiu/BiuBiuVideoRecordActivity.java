/*
 * Runs a square camera preview that records a short video as a series of clips, merges them, and
 * hands the merged file path back to the caller as the activity result. onCreate builds the views,
 * the album-picker config and a ShortVideoRecorder. The recorder's ShortVideoListener callbacks
 * then drive the time bar and the two helper buttons. Record-button, countdown and stop-button
 * events all go through startRecord and stopRecord, which flip isRecording and swap which controls
 * are shown. Finishing calls combineClips and waits for onCombineStop; this happens either from
 * the right helper button or when the maximum time is reached. The challenge id and title sit in
 * static fields that other screens read, and onDestroy clears them.
 */
package com.elrinix.biubiu.media.video.biubiu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garbeto.media.codec.FileUtils;
import com.garbeto.media.codec.HandlerTaskQueue;
import com.garbeto.media.facade.record.CameraConfiguration;
import com.garbeto.media.facade.record.CameraListener;
import com.garbeto.media.facade.record.RenderCameraView;
import com.garbeto.media.facade.record.ShortVideoListener;
import com.garbeto.media.facade.record.ShortVideoRecorder;
import com.elrinix.biubiu.base.dialog.RocketConfirmDialog;
import com.elrinix.biubiu.base.route.RocketsRouter;
import com.elrinix.biubiu.base.sp.SharedPreferenceHelper;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.base.uisupport.bubble.BubbleTextPopup;
import com.elrinix.biubiu.media.video.R;
import com.elrinix.biubiu.media.video.LFVideoBaseActivity;
import com.elrinix.biubiu.media.video.VideoGridActivity;
import com.elrinix.biubiu.media.video.config.VideoConfig;
import com.elrinix.biubiu.media.video.ui.record.CountdownView;
import com.elrinix.biubiu.media.video.ui.record.RecordBtnLayoutNew;
import com.elrinix.biubiu.media.video.ui.record.RecordImageView;
import com.elrinix.biubiu.media.video.ui.record.RecordTimeBar;
import com.elrinix.biubiu.media.video.ui.record.RecordUploadView;
import com.elrinix.biubiu.media.video.ui.record.WaterFlowImageView;
import com.elrinix.biubiu.media.video.ui.video.bean.FunctionConfig;
import com.elrinix.biubiu.media.video.ui.video.bean.LocalMedia;
import com.elrinix.biubiu.media.video.ui.video.bean.LocalMediaFolder;
import com.elrinix.biubiu.media.video.ui.video.bean.LocalMediaLoader;
import com.elrinix.biubiu.media.video.utils.FastClickGuard;
import com.elrinix.biubiu.media.video.utils.ToastUtil;
import com.elrinix.biubiu.media.video.utils.VideoFileUtils;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.thread.ThreadUtil;
import com.elrinix.common.util.device.DisplayUtil;
import com.elrinix.common.util.net.URLUtil;
import com.uc.base.router.annotation.RouteHostNode;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The router maps the "video_record" host here. onCreate reads the challenge id and title from the
 * "router_extra" bundle of the launching intent.
 */
@RouteHostNode(host = "video_record")
public class BiuBiuVideoRecordActivity extends LFVideoBaseActivity
        implements View.OnClickListener {

    /**
     * Key under which onCombineStop puts the merged file path into the result intent.
     */
    private static final String EXTRA_PATH = "localPath";
    /**
     * First step of the countdown cycle in onClick, which goes 0 -> 3 -> 5 -> 0 seconds.
     */
    private static final int DEFAULT_COUNT_DOWN_DURATION = 3;

    private BiuBiuVideoTitleEditWidget mTitleView;
    private RenderCameraView mCameraView;
    private RecordTimeBar mRecordTimeBar;
    private View mBottomPanel;
    private ImageView mBtnCamera;
    private ImageView mBtnClose;
    private ImageView mBtnCountDown;
    private WaterFlowImageView mImageViewStopRecord;
    private RecordUploadView mBtnUploadView;
    private RecordBtnLayoutNew mRecordLayout;
    private RecordImageView mBtnHelperLeft;
    private RecordImageView mBtnHelperRight;
    private CountdownView mCountdownView;
    private HandlerTaskQueue mHandler;
    private BubbleTextPopup mBubbleTextView;
    private ShortVideoRecorder mController;
    private boolean isBeauty = true;
    /**
     * Set only by startRecord and cleared only by stopRecord. The back key, onPause, the title
     * click and the finish button read it to decide whether to stop a take first.
     */
    private boolean isRecording = false;
    /**
     * Set when a finish is requested during recording. onRecordStop consumes it once and then
     * merges, so the merge starts only after the recorder has paused.
     */
    private boolean isCombine = false;
    private boolean isCameraFront = false;
    /**
     * Countdown length in seconds. At 0 the interceptor reports no countdown, so the record button
     * starts recording at once.
     */
    private int mCountDownDuration = 0;

    /**
     * Passed both to LocalMediaLoader and as the picker's selectMode, so the thumbnail source and
     * the album picker use the same media type.
     */
    private int mType = 2;
    /**
     * Holds the merged output path, so leaving through the exit dialog can delete that file on a
     * worker thread.
     */
    private String mCombineVideoPath;
    private String mGotoPostSpm;
    private FunctionConfig mConfig;
    public static boolean sBiuSwitchOn = true;
    /**
     * Static so other screens can read them through getChallengeId and getChallengeIdTitle. They
     * are set in onCreate, replaced by the title editor's result and nulled in onDestroy.
     */
    public static String sChallengeId;
    public static String sChallengeIdTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biubiu_activity_video_record);

        // Below API 18 the activity shows a toast and finishes without building any views or the
        // recorder.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ToastUtil.show(this, R.string.video_not_support_tips);
            finish();
        }  else {
            // initViews must run first, because initController hands mCameraView to the recorder.
            // initListeners wires the time bar to mController, so it comes after initController.
            initViews();
            initVideoCameraConfig();
            initController();
            initListeners();
            loadFirstVideo();
            Bundle bundle = getIntent().getBundleExtra("router_extra");
            // Both challenge values default to null when the bundle lacks the key.
            sChallengeId = bundle.getString("challenge_id", null);
            sChallengeIdTitle = bundle.getString("challenge_title", null);
            mTitleView.setTitle(sChallengeIdTitle);
        }
    }

    /**
     * Page identifier for the base class's statistics. getEvct's value is also passed to every
     * click report in onClick.
     */
    @Override
    protected String getCurrentSpm() {
        return "biu.shoot.0.0";
    }

    @Override
    protected Map<String, String> getPvStatParam() {
        return null;
    }

    @Override
    protected String getEvct() {
        return "101";
    }

    @Override
    protected boolean needStatPageVisit() {
        return true;
    }

    /**
     * Both accessors return null after onDestroy has reset the fields, or when the launch bundle
     * had no challenge.
     */
    public static String getChallengeId() {
        return sChallengeId;
    }

    public static String getChallengeIdTitle() {
        return sChallengeIdTitle;
    }

    /**
     * UI
     */
    private void initViews() {
        mCameraView = (RenderCameraView) findViewById(R.id.recordView);
        // The preview is square: its width matches the parent and its height is the screen
        // width, e.g. 1080x1080 on a 1080-wide screen.
        int minWidthSize = DisplayUtil.getScreenWidth();
        int rendW = minWidthSize;
        // The preview sits below the title widget, with a height equal to the screen width in
        // pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, rendW);
        params.addRule(RelativeLayout.BELOW, R.id.biu_title_edit_widget);
        mCameraView.setLayoutParams(params);

        mTitleView = findViewById(R.id.biu_title_edit_widget);

        mRecordTimeBar = (RecordTimeBar) findViewById(R.id.recordTimeBar);
        mRecordTimeBar.setDrawText(true);
        mRecordTimeBar.setMinTime(0);

        mBottomPanel = findViewById(R.id.biu_bottom_operation_panel);
        int w = DisplayUtil.getScreenWidth();
        // The panel gets the height left after the preview and a third of the screen width. For
        // example, a 1080x2340 screen gives 2340 - 1080 - 360 = 900 px. Short screens are then
        // raised to the dimen minimum.
        int h = DisplayUtil.getScreenHeight() - rendW - w / 3;
        int min = getResources().getDimensionPixelSize(R.dimen.lf_biu_video_bottom_panel_min_height);
        if (h < min)  h = min;
        RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, h);
        panelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mBottomPanel.setLayoutParams(panelParams);

        mBtnClose = (ImageView) findViewById(R.id.btnClose);
        mBtnCamera = (ImageView) findViewById(R.id.btnCamera);
        mBtnCountDown = (ImageView) findViewById(R.id.btnCountdown);
        mBtnHelperLeft = (RecordImageView) findViewById(R.id.btnHelpLeft);
        mBtnHelperRight = (RecordImageView) findViewById(R.id.btnHelpRight);
        mBtnUploadView = (RecordUploadView) findViewById(R.id.btnUploadView);
        mRecordLayout = (RecordBtnLayoutNew) findViewById(R.id.layoutRecord);

        mImageViewStopRecord = (WaterFlowImageView)this.findViewById(R.id.imageViewStopRecord);
        // Stays hidden until a countdown ends, when onCountdownOver shows it and starts its
        // animation.
        mImageViewStopRecord.setVisibility(View.GONE);

        mHandler = new HandlerTaskQueue(getMainLooper());

        // 首次展示引导
        if (isNeedShowUserGuide(this)) {
            // Posting waits until the record layout has been laid out, so the bubble can anchor
            // above it. Writing the flag inside the same runnable makes isNeedShowUserGuide false
            // afterwards, so the guide appears only once.
            mRecordLayout.post(new Runnable() {
                @Override
                public void run() {
                    getBubbleTextView().showText(mRecordLayout,
                            getResources().getString(R.string.lf_video_guide_record), Gravity.TOP);
                    SharedPreferences sp = mRecordLayout.getContext().getSharedPreferences("lf_video_sp", Context.MODE_PRIVATE);
                    sp.edit().putBoolean("video_record_new_guide_show", true).apply();
                }
            });
        }
    }

    /**
     * Reads the same "lf_video_sp" flag that the guide runnable writes. It returns true until the
     * guide has been shown.
     */
    public static boolean isNeedShowUserGuide(Context context) {
        SharedPreferences sp = context.getSharedPreferences("lf_video_sp", Context.MODE_PRIVATE);
        return !sp.getBoolean("video_record_new_guide_show", false);
    }

    /**
     * Duration limits come from FunctionConfig defaults. onClick later adds selection options to
     * this object before passing it to the album picker.
     */
    private void initVideoCameraConfig() {
        mConfig = new FunctionConfig();
        mConfig.minDuration = FunctionConfig.defaultMinDuration;
        mConfig.maxDuration = FunctionConfig.defaultMaxDuration;
        mConfig.recordMinDuration = FunctionConfig.defaultRecordMinDuration;
    }

    /**
     * Controller
     */
    private void initController() {
        // The app-wide VideoConfig singleton copies its media settings onto the library's builder
        // before build().
        com.garbeto.media.config.VideoConfig.Builder vcb =
                new com.garbeto.media.config.VideoConfig.Builder();
        {
            VideoConfig.InstanceHolder.getInstance().applyMediaConfig(vcb);
        }
        com.garbeto.media.config.VideoConfig videoConfig = vcb.build();

        SharedPreferences sp = getSharedPreferences("lf_video_sp", 0);
        // Restores the facing saved by switchCameraDirection under "setting_camera", falling back
        // to the back camera.
        isCameraFront = sp.getBoolean("setting_camera", false);
        CameraConfiguration.Builder cb = new CameraConfiguration.Builder();
        cb.facing = isCameraFront ? CameraConfiguration.Facing.FRONT : CameraConfiguration.Facing.BACK;
        cb.focusMode = CameraConfiguration.FocusMode.AUTO;
        {
            // The singleton is applied after facing and focus mode are set, so it can override
            // both.
            VideoConfig.InstanceHolder.getInstance().applyCameraConfig(cb);
        }
        CameraConfiguration cameraConfig = cb.build();

        mController = new ShortVideoRecorder(this);
        mController.setRenderView(mCameraView);
        mController.setCameraListener(new CameraListener() {
            public final void onOpenSuccess() {

            }

            @Override
            public final void onOpenFail(int error) {
                // Codes 3 and 4 show the same message, and any other code shows nothing.
                switch (error) {
                case 1:
                    ToastUtil.show(BiuBiuVideoRecordActivity.this, R.string.video_record_camera_tip_1);
                    break;
                case 2:
                    ToastUtil.show(BiuBiuVideoRecordActivity.this, R.string.video_record_camera_tip_2);
                    break;
                case 3:
                    ToastUtil.show(BiuBiuVideoRecordActivity.this, R.string.video_record_camera_tip_3);
                    break;
                case 4:
                    ToastUtil.show(BiuBiuVideoRecordActivity.this, R.string.video_record_camera_tip_3);
                    break;
                }
            }

            @Override
            public final void onCameraChange() {

            }
        });
        mController.setBeautyEnabled(isBeauty);
        mController.unmirror();
        mController.setEffect(videoConfig);
        // The camera configuration is set through a static method rather than on this recorder
        // instance.
        ShortVideoRecorder.setCameraConfiguration(cameraConfig);
        mController.listener = new ShortVideoListener() {
            @Override
            public final void onRecordStart() {
                mRecordTimeBar.start();
            }

            @Override
            public void onRecordStop(boolean earlyStop) {
                mRecordTimeBar.pause();
                // Only a stop not flagged as early removes the last gap from the time bar.
                if (!earlyStop) {
                    mRecordTimeBar.deleteGap();
                }

                // The flag is cleared before merging, so a later stop cannot trigger a second
                // merge.
                if (isCombine) {
                    isCombine = false;
                    combineVideos();
                }
                mBtnHelperRight.setViewType(4);
            }

            @Override
            public final void onRecordTimeUpdate(long time) {

            }

            @Override
            public void reachMin() {

            }

            @Override
            public void reachMax() {
                // Setting isCombine before stopRecord makes the resulting onRecordStop start the
                // merge.
                mRecordTimeBar.setReachMaxTime();
                isCombine = true;
                stopRecord();
                mImageViewStopRecord.stopFlowAnimation();
                mGotoPostSpm = "biu.shoot.jump.finish_by_timesup";
            }

            @Override
            public void reachZero() {
                // Once the recorder reports zero, both helpers return to their initial types.
                // showUploadView then decides from currentDuration whether the right helper shows.
                mBtnHelperLeft.setViewType(0);
                mBtnHelperRight.setViewType(1);
                showUploadView();
                mBtnHelperRight.setEnabled(true);
                mBtnHelperRight.setClickable(true);
            }

            @Override
            public void onCombineStop(String result) {
                hideLoadingDialog();
                // On success the path, together with the challenge id and title, goes back to the
                // caller with RESULT_OK, and the activity closes.
                mCombineVideoPath = result;
                Intent intent = new Intent();
                intent.putExtra(BiuBiuVideoRecordActivity.EXTRA_PATH, result);
                intent.putExtra("challenge_title", sChallengeIdTitle);
                intent.putExtra("challenge_id", sChallengeId);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onCombineError(int what) {
                // On failure only the loading dialog closes and a toast appears. The clips stay,
                // so the user can try to finish again.
                hideLoadingDialog();
                Toast.makeText(BiuBiuVideoRecordActivity.this,
                        R.string.video_record_merge_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRecordError(int what) {

            }
        };
        // These limits come from VideoConfig. startRecord rewrites configuredMaxDuration at the
        // start of each take.
        mController.minDuration = VideoConfig.InstanceHolder.getInstance().getDefaultMinTime();
        mController.configuredMaxDuration = VideoConfig.InstanceHolder.getInstance().getDefaultMaxTime();
    }

    private void showUploadView() {
        // The right helper shows only when some duration is recorded. For example, it is gone
        // after the last clip is deleted. The album entry is hidden in both cases.
        if (mController.currentDuration > 0) {
            mBtnHelperRight.setVisibility(View.VISIBLE);
        } else {
            mBtnHelperRight.setVisibility(View.GONE);
        }
        mBtnUploadView.setVisibility(View.GONE);
    }

    private void hideUploadView() {
        mBtnUploadView.setVisibility(View.GONE);
        mBtnHelperRight.setVisibility(View.GONE);
    }

    private void loadFirstVideo() {
        // Loads local media asynchronously. The thumbnail is the first qualifying video of the
        // first folder, or null when there is no folder or no such video.
        new LocalMediaLoader(this, mType).load(new LocalMediaLoader.LocalMediaLoadListener() {
            public final void loadComplete(List<LocalMediaFolder> folders) {
                if (folders != null && folders.size() > 0) {
                    LocalMediaFolder f = folders.get(0);
                    if (f != null) {
                        String sp = findFirstUserVideo(f.images);
                        mBtnUploadView.setImage(sp);
                    } else {
                        mBtnUploadView.setImage(null);
                    }
                } else {
                    mBtnUploadView.setImage(null);
                }
            }
        });
    }

    private void initListeners() {
        mTitleView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                if (!FastClickGuard.isFastClick()) {
                    boolean isCountDown = false;
                    if (mCountdownView != null && mCountdownView.isCountDown()) {
                        isCountDown = true;
                    }
                    // Title edits are ignored while recording or counting down, so the title can't
                    // change in the middle of a take.
                    if (isRecording || isCountDown)  {
                        return;
                    }
                    // The editor's result comes back to onActivityResult with request code 6, and
                    // the current title goes to it as a URL parameter.
                    RocketsRouter.openUrlIn("biu.shoot.edit.title",
                            URLUtil.addParam("biubiu_challenge", "title", mTitleView.getTitle()),
                            BiuBiuVideoRecordActivity.this, 6);
                }
            }
        });

        mBtnClose.setOnClickListener(this);
        mBtnCamera.setOnClickListener(this);
        mBtnCountDown.setOnClickListener(this);
        mBtnHelperLeft.setOnClickListener(this);
        mBtnHelperRight.setOnClickListener(this);
        mImageViewStopRecord.setOnClickListener(this);
        mBtnUploadView.setOnClickListener(this);

        mRecordLayout.setCallback(new RecordBtnLayoutNew.Callback() {
            private long startTime;
            @Override
            public void onStartRecord() {
                // startTime is recorded here but nothing in this file reads it.
                startTime = System.currentTimeMillis();
                startRecord();
            }

            @Override
            public void onEndRecord() {
                stopRecord();
            }

            @Override
            public boolean preventRecord() {
                boolean prevent;
                // Once the time bar is at its maximum, a new press is refused with a toast, and
                // the record layout does not start a take.
                if (mRecordTimeBar.reachMax()) {
                    ToastUtil.show(BiuBiuVideoRecordActivity.this,
                            R.string.video_record_tips_3);
                    prevent = true;
                } else {
                    prevent = false;
                }
                return prevent;
            }
        });

        mRecordTimeBar.setRecordListener(new RecordTimeBar.RecordProcessListener() {
            @Override
            public long updateCurrentTime() {
                // The time bar polls the recorder's accumulated duration, so the bar and the
                // recorder agree on progress.
                return mController.currentDuration;
            }
        });

        getProgressDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // A first press of back during the merge cancels processing. Returning false still
                // lets the dialog handle the key itself.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    mController.cancelProcessing();
                }
                return false;
            }
        });

        mRecordLayout.setInterceptor(new RecordBtnLayoutNew.Interceptor() {
            public final boolean hasCountDown() {
                boolean hasCountDown;
                // With a countdown set, this starts the countdown and returns true, so the record
                // layout does not start recording itself. Recording then begins in
                // onCountdownOver.
                if (mCountDownDuration > 0) {
                    hasCountDown = true;
                } else {
                    hasCountDown = false;
                }
                if (hasCountDown) {
                    startCountdown();
                }
                return hasCountDown;
            }
        });
    }

    /**
     * Scans in list order and returns the first item longer than the default minimum time. For
     * example, with a minimum of 3000 and durations 2000 then 5000, the second item's path is
     * returned. It returns null for a null list or when nothing qualifies.
     */
    private String findFirstUserVideo(List<LocalMedia> images) {
        if (images != null) {
            Iterator<LocalMedia> it = images.iterator();

            while (it.hasNext()) {
                LocalMedia i = it.next();
                if (i.duration > VideoConfig.InstanceHolder.getInstance().getDefaultMinTime()) {
                    return i.sourcePath;
                }
            }
        }
        return null;
    }

    private void addCountdownView() {
        // The countdown view is created and attached once, over the whole content view. Later
        // countdowns reuse it and only set a new duration.
        if(mCountdownView == null) {
            mCountdownView = new CountdownView(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            ((ViewGroup) this.findViewById(android.R.id.content)).addView(mCountdownView, params);
            mCountdownView.setCountdownOverCallback(new CountdownView.OnCountdownOverCallback() {
                @Override
                public void onCountdownInterrupt() {
                    // An interrupted countdown, for example from onPause or the home key, restores
                    // the normal controls without recording.
                    countdownShowView();
                }

                @Override
                public void onCountdownOver() {
                    // Skips starting a take when the countdown ends while the activity is closing.
                    if (isFinishing()) {
                        return;
                    }
                    mImageViewStopRecord.setEnabled(true);
                    mImageViewStopRecord.setClickable(true);
                    mImageViewStopRecord.setVisibility(View.VISIBLE);
                    mImageViewStopRecord.startFlowAnimation();
                    startRecord();
                }
            });
        }
    }

    /**
     * Hides every control during the countdown and also disables the stop button, so it can't be
     * tapped before recording starts.
     */
    private void countdownHideView() {
        mRecordLayout.setVisibility(View.GONE);
        mImageViewStopRecord.setVisibility(View.GONE);
        mImageViewStopRecord.setEnabled(false);
        mImageViewStopRecord.setClickable(false);
        mBtnClose.setVisibility(View.GONE);
        mBtnCountDown.setVisibility(View.GONE);
        mBtnCamera.setVisibility(View.GONE);
        mBtnHelperLeft.setVisibility(View.GONE);
        mBtnHelperRight.setVisibility(View.GONE);
        mBtnUploadView.setVisibility(View.GONE);
    }

    private void countdownShowView() {
        // Restores the pre-countdown controls. Both helpers stay hidden, since no new clip was
        // recorded.
        mImageViewStopRecord.setVisibility(View.GONE);
        mImageViewStopRecord.setEnabled(true);
        mImageViewStopRecord.setClickable(true);
        mRecordLayout.setVisibility(View.VISIBLE);
        mBtnClose.setVisibility(View.VISIBLE);
        mBtnCountDown.setVisibility(View.VISIBLE);
        mBtnCamera.setVisibility(View.VISIBLE);
        mBtnHelperLeft.setVisibility(View.GONE);
        mBtnHelperRight.setVisibility(View.GONE);
        mBtnUploadView.setVisibility(View.GONE);
    }

    private void checkFinish() {
        // 已有录制片段或已填写标题时，退出前确认
        if ((mBtnHelperLeft != null
                && mBtnHelperLeft.getViewType() == 2)
                || !TextUtils.isEmpty(mTitleView.getTitle())) {
            RocketConfirmDialog confirmDialog = getConfirmDialog(
                    getResources().getString(R.string.biu_video_record_exit_title),
                    null)
                    .setLeftButtonStyle(false)
                    .setRightButtonStyle(true)
                    .setLeftButtonText(getResources().getString(
                            R.string.lf_video_stay))
                    .setRightButtonText(getResources().getString(
                            R.string.lf_video_leave));
            confirmDialog.listener = new RocketConfirmDialog.IDialogClickListener() {
                public final void onClickLeft(RocketConfirmDialog dialog) {
                    dialog.dismiss();

                }

                public final void onClickRight(RocketConfirmDialog dialog) {
                    dialog.dismiss();
                    // Deletes any merged file off the main thread before leaving.
                    if (!TextUtils.isEmpty(mCombineVideoPath)) {
                        ThreadUtil.execute(new Runnable() {
                            public final void run() {
                                FileUtils.deleteFile(mCombineVideoPath);
                            }
                        });
                    }
                    finish();
                }
            };
            confirmDialog.show();
        } else {
            finish();
        }
    }

    protected void onResume() {
        super.onResume();
        // Re-applies the static title, which other screens may have changed while this one was in
        // the background.
        mTitleView.setTitle(sChallengeIdTitle);
    }

    @Override
    protected void onPause() {
        // Stops any countdown and pauses an active take before the activity leaves the foreground.
        if (mCountdownView != null) {
            mCountdownView.stopCountdown();
        }
        if (isRecording) {
            stopRecord();
        }
        super.onPause();
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean consumed;
        // Back is handled on key up. An active take is paused first, so checkFinish sees the
        // recorded state, and the key is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isRecording) {
                stopRecord();
            }
            checkFinish();
            consumed = true;
        } else {
            consumed = super.onKeyUp(keyCode, event);
        }
        return consumed;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Home only stops the countdown; the key still goes to the superclass.
        if (KeyEvent.KEYCODE_HOME == keyCode && mCountdownView != null) {
            mCountdownView.stopCountdown();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onClick(View v) {
        // The same guard is used for title clicks, so rapid taps across controls are dropped.
        if (FastClickGuard.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btnClose) {
            checkFinish();
            StatReporter.reportWithSpmClick(getEvct(), "biu.shoot.jump.close", null, null);
        } else if (id == R.id.btnCamera) {
            switchCameraDirection();
            StatReporter.reportWithSpmClick(getEvct(), "biu.shoot.click.exchange", null, null);
        } else if (id == R.id.btnHelpLeft) {
            // In type 2, a tap outside recording asks to delete the last clip. Type 3 resets the
            // helpers the same way reachZero does.
            if (mBtnHelperLeft.getViewType() == 2) {
                if (!isRecording) {
                    RocketConfirmDialog confirmDialog = getConfirmDialog(
                            getResources().getString(
                                    R.string.lf_video_record_delete_last_gap_tips),
                            null)
                            .setLeftButtonStyle(false)
                            .setRightButtonStyle(true)
                            .setLeftButtonText(getResources().getString(
                                    R.string.lf_video_cancel))
                            .setRightButtonText(getResources().getString(
                                    R.string.lf_video_delete));
                    confirmDialog.listener = new RocketConfirmDialog.IDialogClickListener() {
                        public final void onClickLeft(RocketConfirmDialog dialog) {
                            dialog.dismiss();
                        }

                        public final void onClickRight(RocketConfirmDialog dialog) { ///< 确认删除
                            dialog.dismiss();
                            deleteGap();
                        }
                    };
                    confirmDialog.show();
                    StatReporter.reportWithSpmClick(getEvct(), "biu.shoot.click.delete", null, null);
                }
            } else if (mBtnHelperLeft.getViewType() == 3) {
                mBtnHelperLeft.setViewType(0);
                mBtnHelperRight.setViewType(1);
                showUploadView();
                mBtnHelperRight.setEnabled(true);
                mBtnHelperRight.setClickable(true);
            }
        } else if (id == R.id.btnHelpRight) {
            // Finishing while idle merges at once. While recording it sets isCombine and stops,
            // and onRecordStop then merges after the pause.
            if (mBtnHelperRight.getViewType() == 4) {
                if (!isRecording) {
                    combineVideos();
                } else {
                    isCombine = true;
                    stopRecord();
                }
                mGotoPostSpm = "biu.shoot.jump.finish";
            }
        } else if (id == R.id.btnUploadView) {
            // Opens the album picker with request code 1 and a minimum selection of 2. The current
            // title is saved under "record_video_title" before leaving.
            Intent intent = new Intent(this, VideoGridActivity.class);
            mConfig.selectMode = mType;
            mConfig.minSelectNum = 2;
            mConfig.enableCompress = false;
            mConfig.enablePreview = true;
            intent.putExtra("function_config", mConfig);

            Bundle bundle = new Bundle();
            bundle.putString("spm", "biu.shoot.jump.album");
            intent.putExtra("router_extra", bundle);

            SharedPreferenceHelper.getSettingHelper(this).
                    putString("record_video_title", mTitleView.getTitle());
            startActivityForResult(intent, 1);

            this.overridePendingTransition(R.anim.lf_slide_in_from_bottom, 0);
        } else if (id == R.id.imageViewStopRecord) {
            mImageViewStopRecord.setVisibility(View.GONE);
            mImageViewStopRecord.stopFlowAnimation();
            // The record layout comes back only when the config enables the camera button.
            // stopRecord then pauses the take.
            if (VideoConfig.InstanceHolder.getInstance().isCameraBtnEnabled()) {
                mRecordLayout.setVisibility(View.VISIBLE);
            }
            stopRecord();
        } else if (id == R.id.btnCountdown) {
            // With no free space, the timer setting stays unchanged and a toast explains why.
            if(!VideoFileUtils.hasEnoughStorage()) {
                Toast.makeText(this, R.string.video_show_tip_no_space, Toast.LENGTH_SHORT).show();
            } else {
                // Cycles the countdown: 0 -> 3 -> 5 -> 0 seconds. The icon then follows the new
                // value.
                if (mCountDownDuration == 0) {
                    mCountDownDuration = DEFAULT_COUNT_DOWN_DURATION;
                } else if (mCountDownDuration == DEFAULT_COUNT_DOWN_DURATION) {
                    mCountDownDuration = 5;
                } else {
                    mCountDownDuration = 0;
                }

                if (mCountDownDuration == DEFAULT_COUNT_DOWN_DURATION) {
                    mBtnCountDown.setImageResource(R.drawable.lf_biu_icon_timer_3s);
                } else if (mCountDownDuration == 5) {
                    mBtnCountDown.setImageResource(R.drawable.lf_biu_icon_timer_5s);
                } else {
                    mBtnCountDown.setImageResource(R.drawable.lf_biu_icon_timer_off);
                }

                StatReporter.reportWithSpmClick(getEvct(), "biu.shoot.click.timer", null, null);
            }
        }
    }

    private void startCountdown() {
        // Refuses to count down when the time bar is already at its maximum. Otherwise it hides
        // the controls and lazily attaches the view before setting the duration.
        if (mRecordTimeBar.reachMax()) {
            ToastUtil.show(this, R.string.video_record_tips_3);
            return;
        }
        countdownHideView();
        addCountdownView();
        mCountdownView.setCountDownDuration(mCountDownDuration);
        mCountdownView.startCountDown();
    }

    private void switchCameraDirection() {
        mController.switchCamera();
        // Persists the new facing, so the next launch's initController opens the same camera.
        isCameraFront = !isCameraFront;
        SharedPreferences sp = getSharedPreferences("lf_video_sp", 0);
        sp.edit().putBoolean("setting_camera", isCameraFront).apply();
    }

    private void startRecord() {
        long max = -1L;
        // If the recorder is already at its maximum, the button resets and no take starts.
        if(mController.isMaxReached()) {
            mRecordLayout.reset();
            return;
        }
        recordHideView();
        // Clears music and speed before each clip, so every take records plain audio at normal
        // speed.
        mController.audioSourcePath = null;
        mController.useMusic = false;
        mController.speed = 1.0F;
        mController.startRecord();
        long defaultMax = VideoConfig.InstanceHolder.getInstance().getDefaultMaxTime();
        if (0L >= -1L || -1L >= defaultMax) {
            max = defaultMax;
        }

        // The time bar and the recorder get the same limit, so the bar's maximum matches the
        // recorder's reachMax.
        mRecordTimeBar.setMaxTime(max);
        mController.configuredMaxDuration = max;
        mRecordTimeBar.setDrawText(true);
        isRecording = true;
    }

    private void stopRecord() {
        mRecordTimeBar.setDrawText(false);
        recordShowView();
        mRecordLayout.reset();
        // Pausing rather than stopping keeps earlier clips for combineClips. The listener's
        // onRecordStop follows and updates the time bar.
        mController.pauseRecord();
        mRecordLayout.stopFlowAnimation();
        isRecording = false;
    }

    private void deleteGap() {
        mRecordTimeBar.deleteGap();
        // Removes the last segment from both the time bar and the recorder, so they stay in step.
        // The finish button is re-enabled only if the remaining duration meets the minimum.
        mController.deleteLastClip();
        mRecordLayout.setEnabled(true);
        mImageViewStopRecord.setEnabled(true);
        mBtnHelperRight.setEnabled(mController.isMinReached());
        mBtnHelperRight.setClickable(mController.isMinReached());
    }

    private void combineVideos() {
        // Merging runs through the recorder. The loading dialog stays until onCombineStop or
        // onCombineError hides it.
        mController.combineClips();
        showLoadingDialog(null);
    }

    private void recordHideView() {
        mBtnClose.setVisibility(View.GONE);
        mBtnCountDown.setVisibility(View.GONE);
        mBtnCamera.setVisibility(View.GONE);

        if (mBtnHelperLeft.getVisibility() == View.GONE) {
            mBtnHelperLeft.setVisibility(View.VISIBLE);
        }
        mBtnUploadView.setVisibility(View.GONE);
        mBtnHelperRight.setVisibility(View.VISIBLE);

        // Sets the helper types that onClick checks after the take: 2 for delete, 4 for finish.
        // Both stay gone and disabled while recording.
        mBtnHelperLeft.setViewType(2);
        mBtnHelperLeft.setEnabled(false);
        mBtnHelperLeft.setClickable(false);
        mBtnHelperLeft.setVisibility(View.GONE);

        mBtnHelperRight.setViewType(4);
        mBtnHelperRight.setEnabled(false);
        mBtnHelperRight.setClickable(false);
        mBtnHelperRight.setVisibility(View.GONE);

        // INVISIBLE, not GONE, so the preview anchored below the title doesn't shift.
        mTitleView.setVisibility(View.INVISIBLE);

    }

    private void recordShowView() {
        mTitleView.setVisibility(View.VISIBLE);
        mBtnClose.setVisibility(View.VISIBLE);
        mBtnCountDown.setVisibility(View.VISIBLE);
        mBtnCamera.setVisibility(View.VISIBLE);

        if (mBtnHelperLeft.getVisibility() == View.GONE) {
            mBtnHelperLeft.setVisibility(View.VISIBLE);
        }
        showUploadView();
        mBtnHelperLeft.setEnabled(true);
        mBtnHelperLeft.setClickable(true);

        // Finish is enabled only once the time bar has passed its minimum duration.
        mBtnHelperRight.setEnabled(mRecordTimeBar.passedMin());
        mBtnHelperRight.setClickable(mRecordTimeBar.passedMin());

    }

    private void changeRender() {
        if(isBeauty) {
            mController.setBeautyEnabled(isBeauty = false);
        } else {
            mController.setBeautyEnabled(isBeauty = true);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       switch (requestCode) {
        case 1:
            // An album pick that returns data is forwarded to this activity's caller, and the
            // activity closes.
            if (resultCode == RESULT_OK && data != null) {
                setResult(resultCode, data);
                finish();
            }
            break;
           case 6:
               if (resultCode == RESULT_OK && data != null
                       && data.getExtras() != null) {
                   String response = data.getExtras().getString("name");
                   String id = data.getExtras().getString("id");

                   // The title changes only when the editor returns a non-empty name that differs
                   // from the current one. The stored value is trimmed.
                   if (StringUtil.isNotEmpty(response) &&
                           !StringUtil.isEqual(response, sChallengeIdTitle)) {
                       sChallengeIdTitle = response.trim();
                       sChallengeId = id;
                       mTitleView.setTitle(sChallengeIdTitle);
                   }
               }
               break;
           default:
               break;
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        if (mController != null) {
            // Releases the recorder and resets the shared statics. The temporary cache is cleared
            // on a worker thread.
            mController.release();
        }
        sBiuSwitchOn = true;

        sChallengeId = null;
        sChallengeIdTitle = null;

        ThreadUtil.execute(new Runnable() {
            public final void run() {
                VideoFileUtils.clearTempCache(BiuBiuVideoRecordActivity.this);
            }
        });
    }

    public BubbleTextPopup getBubbleTextView() {
        // The popup is created on first use and reused for later guide bubbles.
        if (mBubbleTextView == null) {
            mBubbleTextView = new BubbleTextPopup(this);
            mBubbleTextView.setBubbleBackground(R.drawable.biubiu_video_bubble_down_bg);
        }
        return mBubbleTextView;
    }

}
