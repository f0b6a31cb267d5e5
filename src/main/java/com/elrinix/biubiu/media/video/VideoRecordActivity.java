/*
 * Runs a segmented short-video recording screen. onCreate hides or shows controls from VideoConfig
 * flags, builds the codec and camera configuration, and wires a ShortVideoRecorder whose listener
 * callbacks drive the RecordTimeBar and the left and right helper buttons. A clip starts from the
 * record button callback or after a countdown, and each stopRecording call pauses the recorder to
 * end that clip. The right helper button, or reaching the maximum duration, leads to
 * combineRecordedClips, and onCombineStop opens VideoPreviewActivity with the merged file. The
 * recording and stopAfterRecord flags are shared across these paths so that stopping and merging
 * happen in order, and a gallery pick returns through onActivityResult and closes the screen.
 */
package com.elrinix.biubiu.media.video;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeto.media.codec.FileUtils;
import com.garbeto.media.codec.HandlerTaskQueue;
import com.garbeto.media.constant.FilterType;
import com.garbeto.media.facade.record.CameraConfiguration;
import com.garbeto.media.facade.record.CameraListener;
import com.garbeto.media.facade.record.RenderCameraView;
import com.garbeto.media.facade.record.ShortVideoListener;
import com.garbeto.media.facade.record.ShortVideoRecorder;
import com.elrinix.biubiu.base.dialog.RocketConfirmDialog;
import com.elrinix.biubiu.base.menu.SharePanelLauncher;
import com.elrinix.biubiu.media.video.config.VideoConfig;
import com.elrinix.biubiu.media.video.ui.RoundCornerDrawable;
import com.elrinix.biubiu.media.video.ui.TextImageView;
import com.elrinix.biubiu.media.video.ui.filter.FilterViewPanelController;
import com.elrinix.biubiu.media.video.ui.filter.model.FilterItem;
import com.elrinix.biubiu.media.video.ui.record.CountdownView;
import com.elrinix.biubiu.media.video.ui.record.RecordBtnLayoutNew;
import com.elrinix.biubiu.media.video.ui.record.RecordImageView;
import com.elrinix.biubiu.media.video.ui.record.RecordSpeedView;
import com.elrinix.biubiu.media.video.ui.record.RecordTimeBar;
import com.elrinix.biubiu.media.video.ui.record.RecordUploadView;
import com.elrinix.biubiu.media.video.ui.record.WaterFlowImageView;
import com.elrinix.biubiu.media.video.ui.video.bean.FunctionConfig;
import com.elrinix.biubiu.media.video.ui.video.bean.LocalMedia;
import com.elrinix.biubiu.media.video.ui.video.bean.LocalMediaFolder;
import com.elrinix.biubiu.media.video.ui.video.bean.LocalMediaLoader;
import com.elrinix.biubiu.media.video.utils.FastClickGuard;
import com.elrinix.biubiu.media.video.utils.GestureDetectorListener;
import com.elrinix.biubiu.media.video.utils.ToastUtil;
import com.elrinix.biubiu.media.video.utils.VideoFileUtils;
import com.elrinix.common.util.device.DisplayUtil;
import com.elrinix.common.util.thread.ThreadUtil;

import java.util.List;

public class VideoRecordActivity extends LFVideoBaseActivity implements View.OnClickListener {
    /**
     * Static so getChallengeId can be read without an instance; it is set at the end of onCreate
     * from the router_extra bundle (null when the key is absent) and cleared in onDestroy.
     */
    private static String challengeId;
    private static String challengeTitle;
    ShortVideoRecorder recorder;
    private RenderCameraView cameraView;
    private TextImageView cameraSwitchButton;
    private TextImageView renderButton;
    TextImageView filterButton;
    private TextImageView countdownButton;
    private TextImageView settingsButton;
    RecordImageView leftHelpButton;
    RecordImageView rightHelpButton;
    RecordBtnLayoutNew recordButtonLayout;
    WaterFlowImageView stopRecordView;
    RecordSpeedView speedView;
    RecordTimeBar recordTimeBar;
    CountdownView countdownView;
    ImageView closeButton;
    RecordUploadView uploadView;
    LinearLayout topButtonContainer;
    FilterViewPanelController filterPanel;
    private VideoRecordSettingPanelController settingPanel;
    /**
     * Mirrors the recorder's beauty state; the initial true is overwritten in onCreate from
     * settingPanel.beautyEnabled, and the settings switch and render button both keep it in step
     * with recorder.setBeautyEnabled.
     */
    boolean beautyEnabled = true;
    /**
     * A countdown runs only when this is above zero: hasCountDown checks countdownDuration > 0, so
     * the default 0 means recording starts at once; it is seeded from
     * settingPanel.countdownSeconds and updated by onCountDownSwitch.
     */
    int countdownDuration = 0;
    /**
     * Filled by onCombineStop; exitRecord deletes this file on a background thread when the user
     * confirms leaving.
     */
    String combinedVideoPath; //合并后的视频文件路径
    /**
     * Passed both to LocalMediaLoader and as the gallery's selectMode, so the thumbnail and the
     * picker use the same media type.
     */
    private int mediaType = 2;
    /**
     * Bound to the main looper so delayed runnables such as the short-press stop run on the UI
     * thread.
     */
    HandlerTaskQueue handler;
    private FunctionConfig functionConfig;

    /**
     * True from startRecord until stopRecording; onPause, the back key and the helper buttons read
     * it to decide whether a clip must be stopped first.
     */
    boolean recording = false;
    /**
     * Set by reachMax or by the right helper button while a clip is running, and consumed (reset
     * to false) in onRecordStop, which then starts the merge.
     */
    boolean stopAfterRecord = false; //下一次停止录制后，合并

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_record);
        // On devices below JELLY_BEAN_MR2 the activity finishes before any view lookup, so every
        // field stays null; onDestroy checks recorder for null for that case.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ToastUtil.show(this, R.string.video_not_support_tips);
            finish();
            return;
        }

        cameraView = findViewById(R.id.recordView);
        recordTimeBar = (RecordTimeBar) findViewById(R.id.recordTimeBar);
        recordTimeBar.setDrawText(true);
        closeButton = findViewById(R.id.btnClose);
        topButtonContainer = findViewById(R.id.topBtnContainer);
        cameraSwitchButton = findViewById(R.id.btnCamera);
        filterButton = findViewById(R.id.btnFilter);
        renderButton = findViewById(R.id.btnRender);
        countdownButton = findViewById(R.id.btnCountdown);
        settingsButton = findViewById(R.id.btnSettings);
        speedView = findViewById(R.id.speedView);
        leftHelpButton = findViewById(R.id.btnHelpLeft);
        rightHelpButton = findViewById(R.id.btnHelpRight);
        uploadView = findViewById(R.id.btnUploadView);
        recordButtonLayout = findViewById(R.id.layoutRecord);
        stopRecordView = findViewById(R.id.imageViewStopRecord);
        stopRecordView.setVisibility(View.GONE);

        // Created before the record button callback is registered, because onEndRecord posts its
        // delayed stop through this queue.
        handler = new HandlerTaskQueue(getMainLooper());
        settingPanel = new VideoRecordSettingPanelController(this);
        filterPanel = new FilterViewPanelController(this);
        functionConfig = new FunctionConfig();
        functionConfig.minDuration = FunctionConfig.defaultMinDuration;
        functionConfig.maxDuration = FunctionConfig.defaultMaxDuration;
        functionConfig.recordMinDuration = FunctionConfig.defaultRecordMinDuration;

        //关闭按钮
        VideoConfig closeConfig = VideoConfig.InstanceHolder.getInstance();
        // parseExtraConfig runs before each read; parseIntOr treats any value other than 1 as
        // hidden, so only an explicit non-1 setting hides the button.
        closeConfig.parseExtraConfig();
        // parseIntOr falls back to 1 when the key is missing, so an absent "close_btn" entry keeps the
        // button visible. The same rule applies to "camera_switch" and "filter" below.
        if (VideoConfig.parseIntOr(closeConfig.configMap.get("close_btn"), 1) != 1) {
            closeButton.setVisibility(View.GONE);
        }
        //美颜按钮(顶部)
        renderButton.setVisibility(View.GONE);
        VideoConfig cameraSwitchConfig = VideoConfig.InstanceHolder.getInstance();
        cameraSwitchConfig.parseExtraConfig();
        if (VideoConfig.parseIntOr(cameraSwitchConfig.configMap.get("camera_switch"), 1) != 1) {
            cameraSwitchButton.setVisibility(View.GONE);
        }
        VideoConfig filterConfig = VideoConfig.InstanceHolder.getInstance();
        filterConfig.parseExtraConfig();
        if (VideoConfig.parseIntOr(filterConfig.configMap.get("filter"), 1) != 1) {
            filterButton.setVisibility(View.GONE);
        }
        if (!VideoConfig.InstanceHolder.getInstance().isCameraSpeedEnabled()) {
            speedView.setVisibility(View.GONE);
        }
        countdownButton.setVisibility(View.GONE);
        //录制按钮
        if (!VideoConfig.InstanceHolder.getInstance().isCameraBtnEnabled()) {
            recordButtonLayout.setVisibility(View.GONE);
        }
        //设置预览界面高宽比(屏幕宽)
        int h = DisplayUtil.getScreenWidth() * 4 /3;
        cameraView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, h));

        //设置视频编码与音频编码信息
        com.garbeto.media.config.VideoConfig.Builder mediaConfigBuilder = new com.garbeto.media.config.VideoConfig.Builder();
        VideoConfig.InstanceHolder.getInstance().applyMediaConfig(mediaConfigBuilder);
        com.garbeto.media.config.VideoConfig mediaConfig = mediaConfigBuilder.build();

        CameraConfiguration.Builder cameraBuilder = new CameraConfiguration.Builder();
        // Front camera and auto focus are set before applyCameraConfig so the app config can
        // override these defaults.
        cameraBuilder.facing = CameraConfiguration.Facing.FRONT;
        cameraBuilder.focusMode = CameraConfiguration.FocusMode.AUTO;
        VideoConfig.InstanceHolder.getInstance().applyCameraConfig(cameraBuilder);
        CameraConfiguration configuration = cameraBuilder.build();

        recorder = new ShortVideoRecorder(this);
        recorder.setRenderView(cameraView); //设置预览View
        recorder.setCameraListener(new CameraListener() {
            @Override
            public void onOpenSuccess() {
            }

            @Override
            public void onOpenFail(int error) {
                // Codes 3 and 4 show the same tip; any other code, including success-like values,
                // shows nothing.
                switch (error) {
                    case 1:
                        ToastUtil.show(VideoRecordActivity.this, R.string.video_record_camera_tip_1);
                        break;
                    case 2:
                        ToastUtil.show(VideoRecordActivity.this, R.string.video_record_camera_tip_2);
                        break;
                    case 3:
                        ToastUtil.show(VideoRecordActivity.this, R.string.video_record_camera_tip_3);
                        break;
                    case 4:
                        ToastUtil.show(VideoRecordActivity.this, R.string.video_record_camera_tip_3);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCameraChange() {
            }
        });
        // The recorder starts with the same beauty and countdown values the settings panel will
        // show when first opened.
        beautyEnabled = settingPanel.beautyEnabled;
        countdownDuration = settingPanel.countdownSeconds;
        recorder.setBeautyEnabled(beautyEnabled);
        recorder.unmirror();

        recorder.setEffect(mediaConfig);
        // Camera configuration is set through a static method on ShortVideoRecorder, not on this
        // instance.
        ShortVideoRecorder.setCameraConfiguration(configuration);
        recorder.listener = new ShortVideoListener() {
            @Override
            public void onRecordStart() {
                recordTimeBar.start();
            }

            @Override
            public void onRecordError(int error) {

            }

            @Override
            public void onCombineStop(String path) {
                hideLoadingDialog();
                combinedVideoPath = path;
                VideoPreviewActivity.start(VideoRecordActivity.this, 1, path);
            }

            @Override
            public void onCombineError(int error) {
                hideLoadingDialog();
                Toast.makeText(VideoRecordActivity.this, R.string.video_record_merge_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRecordStop(boolean autoStop) {
                // After each clip ends, the left button is re-enabled, and the right one is
                // enabled only once the time bar has passed its minimum.
                recordTimeBar.pause();
                leftHelpButton.setEnabled(true);
                leftHelpButton.setClickable(true);
                rightHelpButton.setEnabled(recordTimeBar.passedMin());
                rightHelpButton.setClickable(recordTimeBar.passedMin());
                // Only a manual stop (autoStop false) calls deleteGap on the time bar; a stop the
                // recorder made itself leaves the bar as it is.
                if (!autoStop) {
                    recordTimeBar.deleteGap();
                }
                // The flag is cleared before combining so that a later onRecordStop does not start
                // a second merge.
                if (stopAfterRecord) {
                    stopAfterRecord = false;
                    combineRecordedClips();
                }
                rightHelpButton.setViewType(4);
            }

            @Override
            public void onRecordTimeUpdate(long milliSecond) {
            }

            @Override
            public void reachMax() {
                // Marks the bar full, queues a merge through stopAfterRecord and stops, then
                // disables the record layout and stop view so no further clip can start;
                // onRecordStop then runs combineRecordedClips.
                recordTimeBar.setReachMaxTime();
                stopAfterRecord = true;
                stopRecording();
                recordButtonLayout.setEnabled(false);
                stopRecordView.stopFlowAnimation();
                stopRecordView.setEnabled(false);
            }

            @Override
            public void reachMin() {
            }

            @Override
            public void reachZero() {
                // When the recorder reports reachZero, the helpers return to view types 0 and 1,
                // and updateUploadButtons decides from currentDuration whether the upload view or
                // the right button shows.
                leftHelpButton.setViewType(0);
                rightHelpButton.setViewType(1);
                updateUploadButtons();
                rightHelpButton.setEnabled(true);
                rightHelpButton.setClickable(true);
            }
        };

        // These are starting limits; each clip start overwrites configuredMaxDuration with the
        // value computed in onStartRecord.
        recorder.minDuration = VideoConfig.InstanceHolder.getInstance().getDefaultMinTime(); //设置最短时长
        recorder.configuredMaxDuration = VideoConfig.InstanceHolder.getInstance().getDefaultMaxTime(); //设置最长时长

        closeButton.setOnClickListener(this);
        cameraSwitchButton.setOnClickListener(this);
        renderButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        countdownButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        leftHelpButton.setOnClickListener(this);
        rightHelpButton.setOnClickListener(this);
        stopRecordView.setOnClickListener(this);
        uploadView.setOnClickListener(this);

        recordButtonLayout.setCallback(new RecordBtnLayoutNew.Callback() {
            // Records when the press began so onEndRecord can tell a short tap from a hold.
            long startTime;
            @Override
            public void onStartRecord() {
                startTime = System.currentTimeMillis();
                // At the maximum, the press only resets the button and no clip starts.
                if (recorder.isMaxReached()) {
                    recordButtonLayout.reset();
                } else {
                    topButtonContainer.setVisibility(View.GONE);
                    closeButton.setVisibility(View.GONE);

                    // The left helper is made visible, given view type 2 and disabled, then set to
                    // GONE; stopRecording later shows it again with that type, and onRecordStop
                    // re-enables it.
                    if (leftHelpButton.getVisibility() == View.GONE) {
                        leftHelpButton.setVisibility(View.VISIBLE);
                    }
                    uploadView.setVisibility(View.GONE);
                    rightHelpButton.setVisibility(View.VISIBLE);

                    leftHelpButton.setViewType(2);
                    leftHelpButton.setEnabled(false);
                    leftHelpButton.setClickable(false);
                    leftHelpButton.setVisibility(View.GONE);

                    rightHelpButton.setViewType(4);
                    rightHelpButton.setEnabled(false);
                    rightHelpButton.setClickable(false);
                    rightHelpButton.setVisibility(View.GONE);

                    if (speedView.getVisibility() == View.VISIBLE) {
                        speedView.setVisibility(View.GONE);
                    }
                    // Each clip clears any audio source and music flag, and reads the speed view
                    // anew, so clips can be recorded at different speeds.
                    recorder.audioSourcePath = null;
                    recorder.useMusic = false;
                    recorder.speed = speedView.getSpeed();
                    recorder.startRecord();

                    long customMinMills = 0;
                    long customMaxMills = VideoConfig.InstanceHolder.getInstance().getDefaultMaxTime();
                    // customMinMills is 0, so 0 >= -1 always holds and the empty branch runs;
                    // customMaxMills keeps getDefaultMaxTime() and is never set to -1.
                    if (customMinMills >= -1 || -1 >= customMaxMills) {
                    } else {
                        customMaxMills = -1;
                    }
                    // The same limit goes to the time bar and the recorder so the bar's full point
                    // matches the recorder's reachMax.
                    recordTimeBar.setMaxTime(customMaxMills);
                    recorder.configuredMaxDuration = customMaxMills;

                    recording = true;
                }
            }


            @Override
            public void onEndRecord() {
                // A release within 300 ms of the press delays the stop by 150 ms and shows a tip;
                // a release at 200 ms therefore stops at about 350 ms after the press, while a
                // release at 500 ms stops at once.
                if (System.currentTimeMillis() - startTime < 300) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopRecording();
                        }
                    }, 150);
                    ToastUtil.show(VideoRecordActivity.this, R.string.video_record_tips_2);
                } else {
                    stopRecording();
                }
            }

            @Override
            public boolean preventRecord() {
                // Returning true blocks a new clip while the time bar is full and tells the user
                // why.
                if (recordTimeBar.reachMax()) {
                    ToastUtil.show(VideoRecordActivity.this, R.string.video_record_tips_3);
                    return true;
                }
                return false;
            }
        });

        recordTimeBar.setRecordListener(new RecordTimeBar.RecordProcessListener() {
            @Override
            public long updateCurrentTime() {
                // The time bar pulls its progress from the recorder's accumulated duration rather
                // than timing itself.
                return recorder.currentDuration;
            }
        });

        getProgressDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first Back press (repeat count 0) cancels the recorder's processing;
                // returning false leaves the dialog's own key handling in place.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    recorder.cancelProcessing();
                }
                return false;
            }
        });

        filterPanel.listener = new FilterViewPanelController.OnFilterViewListener() {
            @Override
            public void onFilterClick(FilterItem item) {
                // The filter is applied to the recorder first; the rest only restyles the filter
                // button.
                recorder.setFilter(item.filterType);
                int drawableSize = getResources().getDimensionPixelSize(R.dimen.lf_video_record_btn_image_size);
                Drawable drawable = null;
                // Filter value 0 restores the default label and icon at normal size; any other
                // filter shows its name and a circular icon at the larger size.
                if (item.filterType.value == 0) {
                    filterButton.setText(getResources().getString(R.string.lf_video_filter));
                    drawable = getResources().getDrawable(R.drawable.lf_video_icon_filter);
                } else {
                    drawableSize = getResources().getDimensionPixelSize(R.dimen.lf_video_record_btn_image_size_large);
                    filterButton.setText(item.name);
                    RoundCornerDrawable.Options builder = RoundCornerDrawable.fromDrawable(getResources().getDrawable(item.iconRes));
                    builder.clipMode = RoundCornerDrawable.ClipMode.CIRCLE;
                    RoundCornerDrawable roundDrawable;
                    // The decoded bitmap is used when present, otherwise a solid fill color in the
                    // same circular clip.
                    if (builder.bitmap != null) {
                        roundDrawable = new RoundCornerDrawable(builder.bitmap, builder.clipMode, builder.borderColor, (byte) 0);
                    } else {
                        roundDrawable = new RoundCornerDrawable(builder.fillColor, builder.clipMode, builder.borderColor, (byte) 0);
                    }
                    // The stroke color and flag are only changed when the options ask for a
                    // stroke, and each change redraws the drawable only when the value differs.
                    if (builder.strokeEnabled) {
                        int borderColor = builder.borderColor;
                        if (roundDrawable.strokePaint.getColor() != borderColor) {
                            roundDrawable.strokePaint.setColor(borderColor);
                            roundDrawable.invalidateSelf();
                        }
                        if (!roundDrawable.strokeEnabled) {
                            roundDrawable.strokeEnabled = true;
                            roundDrawable.invalidateSelf();
                        }
                    }
                    roundDrawable.radius = builder.radius;
                    roundDrawable.invalidateSelf();
                    drawable = roundDrawable;
                }
                if (drawable != null) {
                    // Bounds must be set because setCompoundDrawables uses each drawable's
                    // existing bounds.
                    drawable.setBounds(0, 0, drawableSize, drawableSize);
                    filterButton.setCompoundDrawables(null, drawable, null, null);
                }
            }

            @Override
            public void onSureClick() {
                //需要恢复显示
                topButtonContainer.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
                recordTimeBar.setVisibility(View.VISIBLE);
                if (VideoConfig.InstanceHolder.getInstance().isCameraBtnEnabled()) {
                    recordButtonLayout.setVisibility(View.VISIBLE);
                }
                speedView.setVisibility(View.VISIBLE);
                leftHelpButton.setVisibility(View.VISIBLE);
                updateUploadButtons();
            }

            @Override
            public void onCancelClick() {
                // Cancelling resets the recorder to FilterType.NONE, but the filter button keeps
                // whatever label and icon it last showed.
                recorder.setFilter(FilterType.NONE);
                topButtonContainer.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
                recordTimeBar.setVisibility(View.VISIBLE);
                if (VideoConfig.InstanceHolder.getInstance().isCameraBtnEnabled()) {
                    recordButtonLayout.setVisibility(View.VISIBLE);
                }
                speedView.setVisibility(View.VISIBLE);
                leftHelpButton.setVisibility(View.VISIBLE);
                updateUploadButtons();
            }
        };

        // Horizontal swipes on the preview step the filter index by one; isSwitchOn reports
        // whether the upload view is on screen, which updateUploadButtons allows only while no
        // footage exists.
        gestureListener = new GestureDetectorListener(new GestureDetectorListener.GestureEventListener() {
            @Override
            public void onNext() {
                filterPanel.selectFilter(filterPanel.selectedIndex + 1);
            }

            @Override
            public void onPre() {
                filterPanel.selectFilter(filterPanel.selectedIndex - 1);
            }

            @Override
            public boolean isSwitchOn() {
                return uploadView.isShown();
            }
        });

        gestureDetector = new GestureDetector(this, gestureListener);
        cameraView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch is consumed only when the gesture detector handles it.
                return gestureDetector != null && gestureDetector.onTouchEvent(event);
            }
        });

        recordButtonLayout.setInterceptor(new RecordBtnLayoutNew.Interceptor() {
            @Override
            public boolean hasCountDown() {
                // Starts the countdown as a side effect when one is set and reports whether it
                // did.
                boolean countdownEnabled = countdownDuration > 0;
                if (countdownEnabled) {
                    startCountdown();
                }
                return countdownEnabled;
            }
        });

        settingPanel.switchListener = new VideoRecordSettingPanelController.SwitchListener() {
            @Override
            public void onBeautySwitch(boolean open) {
                // Keeps beautyEnabled and the recorder in step when the settings panel toggles
                // beauty.
                if (open) {
                    recorder.setBeautyEnabled(true);
                    beautyEnabled = true;
                } else {
                    recorder.setBeautyEnabled(false);
                    beautyEnabled = false;
                }
            }

            @Override
            public void onCountDownSwitch(int countDownTime) {
                // The countdown view is created first because setCountDownDuration is called on it
                // right after.
                showCountdownView();
                countdownDuration = countDownTime;
                countdownView.setCountDownDuration(countDownTime);
            }

            @Override
            public void dismiss() {
                //需要恢复显示
                topButtonContainer.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
                recordTimeBar.setVisibility(View.VISIBLE);
                if (VideoConfig.InstanceHolder.getInstance().isCameraBtnEnabled()) {
                    recordButtonLayout.setVisibility(View.VISIBLE);
                }
                speedView.setVisibility(View.VISIBLE);
                leftHelpButton.setVisibility(View.VISIBLE);
                updateUploadButtons();
            }
        };

        // Finds a gallery thumbnail: in the first folder, the first item whose duration is
        // strictly above the default minimum; an item equal to the minimum is skipped, and no
        // match, an empty list or a null folder clears the image.
        new LocalMediaLoader(this, mediaType).load(new LocalMediaLoader.LocalMediaLoadListener() {
            @Override
            public void loadComplete(List<LocalMediaFolder> folders) {
                if (folders != null && folders.size() > 0) {
                    LocalMediaFolder lastMediaFolder = folders.get(0);
                    if (lastMediaFolder != null) {
                        String imageUrl = null;
                        List<LocalMedia> medias = lastMediaFolder.images;
                        if (medias != null) {
                            LocalMedia lastMedia = null;
                            for (LocalMedia media : medias) {
                                if (media.duration > VideoConfig.InstanceHolder.getInstance().getDefaultMinTime()) {
                                    lastMedia = media;
                                    break;
                                }
                            }
                            if (lastMedia != null) {
                                imageUrl = lastMedia.sourcePath;
                            }
                        }
                        uploadView.setImage(imageUrl);
                    } else {
                        uploadView.setImage(null);
                    }
                } else {
                    uploadView.setImage(null);
                }
            }
        });

        // Both values come from the router_extra bundle and default to null when their keys are
        // missing.
        challengeId = getIntent().getBundleExtra("router_extra").getString("challenge_id", null);
        challengeTitle = getIntent().getBundleExtra("router_extra").getString("challenge_title", null);
    }

    public static String getChallengeId() {
        return challengeId;
    }

    public static String getChallengeTitle() {
        return challengeTitle;
    }

    void updateUploadButtons() {
        // Exactly one of the right helper and the upload view is shown: the right helper once any
        // footage exists, the upload view while the duration is zero.
        if (recorder.currentDuration > 0) {
            rightHelpButton.setVisibility(View.VISIBLE);
            uploadView.setVisibility(View.GONE);
        } else {
            uploadView.setVisibility(View.VISIBLE);
            rightHelpButton.setVisibility(View.GONE);
        }
    }

    void showCountdownView() {
        // The countdown view is built once, added full screen over the content root, and its
        // callback is registered only on that first call.
        if (countdownView == null) {
            countdownView = new CountdownView(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
            root.addView(countdownView, params);
            countdownView.setCountdownOverCallback(new CountdownView.OnCountdownOverCallback() {
                @Override
                public void onCountdownInterrupt() {
                    // An interrupted countdown restores the pre-countdown controls but leaves the
                    // helpers and the upload view hidden.
                    stopRecordView.setVisibility(View.GONE);
                    stopRecordView.setEnabled(true);
                    stopRecordView.setClickable(true);
                    speedView.setVisibility(View.VISIBLE);
                    if (VideoConfig.InstanceHolder.getInstance().isCameraBtnEnabled()) {
                        recordButtonLayout.setVisibility(View.VISIBLE);
                    }

                    topButtonContainer.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.VISIBLE);
                    leftHelpButton.setVisibility(View.GONE);
                    rightHelpButton.setVisibility(View.GONE);
                    uploadView.setVisibility(View.GONE);
                }

                @Override
                public void onCountdownOver() {
                    // The recording is not started if the activity is already finishing when the
                    // countdown ends.
                    if (!isFinishing()) {
                        //开始录制
                        stopRecordView.setEnabled(true);
                        stopRecordView.setClickable(true);
                        stopRecordView.setVisibility(View.VISIBLE);
                        stopRecordView.startFlowAnimation();
                        // From here on this repeats onStartRecord's steps, including the view type
                        // 2 and 4 setup and the max-time choice.
                        if (recorder.isMaxReached()) {
                            recordButtonLayout.reset();
                        } else {
                            topButtonContainer.setVisibility(View.GONE);
                            closeButton.setVisibility(View.GONE);

                            if (leftHelpButton.getVisibility() == View.GONE) {
                                leftHelpButton.setVisibility(View.VISIBLE);
                            }
                            uploadView.setVisibility(View.GONE);
                            rightHelpButton.setVisibility(View.VISIBLE);

                            leftHelpButton.setViewType(2);
                            leftHelpButton.setEnabled(false);
                            leftHelpButton.setClickable(false);
                            leftHelpButton.setVisibility(View.GONE);

                            rightHelpButton.setViewType(4);
                            rightHelpButton.setEnabled(false);
                            rightHelpButton.setClickable(false);
                            rightHelpButton.setVisibility(View.GONE);

                            if (speedView.getVisibility() == View.VISIBLE) {
                                speedView.setVisibility(View.GONE);
                            }
                            recorder.audioSourcePath = null;
                            recorder.useMusic = false;
                            recorder.speed = speedView.getSpeed();
                            recorder.startRecord();

                            long customMinMills = 0;
                            long customMaxMills = VideoConfig.InstanceHolder.getInstance().getDefaultMaxTime();
                            if (customMinMills >= -1 || -1 >= customMaxMills) {
                            } else {
                                customMaxMills = -1;
                            }
                            recordTimeBar.setMaxTime(customMaxMills);
                            recorder.configuredMaxDuration = customMaxMills;

                            recording = true;
                        }
                    }
                }
            });
        }
    }

    GestureDetector gestureDetector;
    private GestureDetectorListener gestureListener;

    @Override
    protected void onPause() {
        // Leaving the foreground stops any running countdown and ends the current clip before the
        // base class pauses.
        if (countdownView != null) {
            countdownView.stopCountdown();
        }
        if (recording) {
            stopRecording();
        }
        super.onPause();
    }

    private void exitRecord() {
        // Leaves at once unless the left helper has view type 2, which onStartRecord and the
        // countdown start set; the null check covers the early finish in onCreate.
        if (leftHelpButton == null || leftHelpButton.getViewType() != 2) {
            finish();
        } else {
            RocketConfirmDialog dialog = getConfirmDialog(getResources().getString(R.string.video_record_exit_title),
                null)
                .setLeftButtonStyle(false).setRightButtonStyle(true).setLeftButtonText(
                getResources().getString(R.string.lf_video_cancel))
                .setRightButtonText(getResources().getString(R.string.lf_video_confirm));
            dialog.listener = new RocketConfirmDialog.IDialogClickListener() {
                @Override
                public void onClickLeft(RocketConfirmDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onClickRight(RocketConfirmDialog dialog) {
                    // On confirm, any merged file is deleted on a background thread and the
                    // activity finishes without waiting for it.
                    dialog.dismiss();
                    if (!TextUtils.isEmpty(combinedVideoPath)) {
                        ThreadUtil.execute(new Runnable() {
                            @Override
                            public void run() {
                                FileUtils.deleteFile(combinedVideoPath);
                            }
                        });
                    }
                    finish();
                }
            };
            dialog.show();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key up: a running clip is stopped first, then exitRecord decides
        // whether to confirm, and returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //如果正在录制，结束录制
            if (recording) {
                stopRecording();
            }
            exitRecord();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按下home键时停止倒计时
        if (KeyEvent.KEYCODE_HOME == keyCode && countdownView != null) {
            countdownView.stopCountdown();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View v) {
        // Rapid repeated clicks are dropped before any branch runs.
        if (FastClickGuard.isFastClick()) return;
        int i = v.getId();
        if (i == R.id.btnClose) {
            exitRecord(); //点击close按钮
        } else if (i == R.id.btnCamera) {
            recorder.switchCamera();
        } else if (i == R.id.btnRender) {
            // Toggles beauty, keeping the field and the recorder in step and swapping the button
            // background.
            if (beautyEnabled) {
                recorder.setBeautyEnabled(false);
                beautyEnabled = false;
                renderButton.setBackgroundResource(R.mipmap.lf_ic_record_change_render_close);
            } else {
                recorder.setBeautyEnabled(true);
                beautyEnabled = true;
                renderButton.setBackgroundResource(R.mipmap.lf_ic_record_change_render_open);
            }
        } else if (i == R.id.btnHelpLeft) {
            // With view type 2, a tap while not recording asks to delete the last clip; a tap
            // during recording does nothing.
            if (leftHelpButton.getViewType() == 2) {
                if (!recording) {
                    RocketConfirmDialog dialog = getConfirmDialog(
                        getResources().getString(R.string.lf_video_record_delete_last_gap_tips),
                        null)
                        .setLeftButtonStyle(false).setRightButtonStyle(true).setLeftButtonText(
                        getResources().getString(R.string.lf_video_cancel))
                        .setRightButtonText(getResources().getString(R.string.lf_video_confirm));
                    dialog.listener = new RocketConfirmDialog.IDialogClickListener() {
                        @Override
                        public void onClickLeft(RocketConfirmDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onClickRight(RocketConfirmDialog dialog) {
                            dialog.dismiss();
                            // Deleting removes the last gap from the bar and the last clip from
                            // the recorder, then re-enables recording, since the total is now
                            // below the maximum.
                            recordTimeBar.deleteGap();
                            recorder.deleteLastClip();
                            recordButtonLayout.setEnabled(true);
                            stopRecordView.setEnabled(true);
                            // The right helper is enabled only if the remaining footage still
                            // meets the recorder's minimum.
                            rightHelpButton.setEnabled(recorder.isMinReached());
                            rightHelpButton.setClickable(recorder.isMinReached());
                        }
                    };
                    dialog.show();
                }
            } else if (leftHelpButton.getViewType() == 3) {
                // View type 3 switches the helpers back to types 0 and 1, the same reset that
                // reachZero performs.
                leftHelpButton.setViewType(0);
                rightHelpButton.setViewType(1);
                updateUploadButtons();
                rightHelpButton.setEnabled(true);
                rightHelpButton.setClickable(true);
            }
        } else if (i == R.id.btnHelpRight) {
            // With view type 4, the merge runs at once when idle; while recording, it is deferred
            // through stopAfterRecord until onRecordStop.
            if (rightHelpButton.getViewType() == 4) {
                if (!recording) {
                    combineRecordedClips();
                } else {
                    stopAfterRecord = true;
                    stopRecording();
                }
            }
        } else if (i == R.id.btnUploadView) {
            Intent intent = new Intent(VideoRecordActivity.this, VideoGridActivity.class);
            functionConfig.selectMode = mediaType;
            // The gallery gets the shared FunctionConfig with this screen's media type; request
            // code 1 matches the case handled in onActivityResult.
            functionConfig.minSelectNum = 2;
            functionConfig.enableCompress = false;
            functionConfig.enablePreview = true;
            intent.putExtra("function_config", functionConfig);
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.lf_slide_in_from_bottom, 0);
        } else if (i == R.id.imageViewStopRecord) {
            // The stop view ends a countdown-started clip, hides itself and gives the record
            // layout back when the config enables it.
            stopRecordView.setVisibility(View.GONE);
            stopRecordView.stopFlowAnimation();
            if (VideoConfig.InstanceHolder.getInstance().isCameraBtnEnabled()) {
                recordButtonLayout.setVisibility(View.VISIBLE);
            }
            stopRecording();
        } else if (i == R.id.btnFilter) {
            // Controls are hidden before either panel opens; the panel's listeners restore them on
            // close.
            hideRecordControls();
            filterPanel.show();
        } else if (i == R.id.btnCountdown) {
            startCountdown();
        } else if (i == R.id.btnSettings) {
            hideRecordControls();
            final VideoRecordSettingPanelController panel = settingPanel;
            //首次打开时创建设置面板
            if (panel.panel == null) {
                panel.panelView = LayoutInflater.from(panel.context).inflate(R.layout.lf_video_record_settings_layout, null);
                panel.beautyOnLabel = (TextView) panel.panelView.findViewById(R.id.menu_beauty_on);
                panel.beautyOffLabel = (TextView) panel.panelView.findViewById(R.id.menu_beauty_off);
                panel.countdownOneLabel = (TextView) panel.panelView.findViewById(R.id.menu_countdown_one);
                panel.countdownTwoLabel = (TextView) panel.panelView.findViewById(R.id.menu_countdown_two);
                panel.countdownOffLabel = (TextView) panel.panelView.findViewById(R.id.menu_countdown_off);
                panel.panelView.findViewById(R.id.setting_close).setOnClickListener(panel);
                panel.panelView.setOnClickListener(panel);
                panel.beautyOnLabel.setOnClickListener(panel);
                panel.beautyOffLabel.setOnClickListener(panel);
                panel.countdownOneLabel.setOnClickListener(panel);
                panel.countdownTwoLabel.setOnClickListener(panel);
                panel.countdownOffLabel.setOnClickListener(panel);
                panel.selectedColor = panel.resolveColor(R.color.lf_video_record_setting_text_sel);
                panel.unselectedColor = panel.resolveColor(R.color.lf_video_record_setting_text_unsel);
                panel.panel = SharePanelLauncher.createPanel(panel.context, panel.panelView, new VideoRecordSettingPanelController.PanelDismissListener(panel));
                panel.updateBeautyColors(panel.beautyEnabled);
                panel.updateCountdownColors(panel.countdownSeconds);
            }
            panel.panel.show();
        }
    }

    void startCountdown() {
        // A full time bar refuses to count down; otherwise every control is hidden and the
        // countdown view is created if needed, given countdownDuration and started.
        if (recordTimeBar.reachMax()) {
            ToastUtil.show(this, R.string.video_record_tips_3);
        } else {
            recordButtonLayout.setVisibility(View.GONE);
            stopRecordView.setVisibility(View.GONE);
            stopRecordView.setEnabled(false);
            stopRecordView.setClickable(false);
            speedView.setVisibility(View.GONE);
            topButtonContainer.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);

            leftHelpButton.setVisibility(View.GONE);
            rightHelpButton.setVisibility(View.GONE);
            uploadView.setVisibility(View.GONE);
            showCountdownView();
            countdownView.setCountDownDuration(countdownDuration);
            countdownView.startCountDown();
        }
    }

    private void hideRecordControls() {
        // Shared by the filter and settings panels; each panel's close path brings these views
        // back.
        topButtonContainer.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        recordTimeBar.setVisibility(View.GONE);
        recordButtonLayout.setVisibility(View.GONE);
        speedView.setVisibility(View.GONE);
        leftHelpButton.setVisibility(View.GONE);
        uploadView.setVisibility(View.GONE);
        rightHelpButton.setVisibility(View.GONE);
    }

    /**
     * Ends the current clip: the UI returns to its idle layout, and pauseRecord is used, not a
     * full stop, so later clips add to the same recording; reachMax, onPause, the back key and the
     * buttons all come through here.
     */
    void stopRecording() {
        topButtonContainer.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        if (leftHelpButton.getVisibility() == View.GONE) {
            leftHelpButton.setVisibility(View.VISIBLE);
        }
        updateUploadButtons();
        if (speedView.getVisibility() == View.GONE) {
            speedView.setVisibility(View.VISIBLE);
        }
        recordButtonLayout.reset();
        recorder.pauseRecord();
        recordButtonLayout.stopFlowAnimation();
        recording = false;
    }

    void combineRecordedClips() {
        // The loading dialog stays up until onCombineStop or onCombineError hides it; Back on it
        // cancels processing.
        recorder.combineClips();
        showLoadingDialog(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 from the gallery is handled: an OK result with data is passed to
        // this activity's caller and the screen closes, while any other result leaves recording as
        // it was.
        switch (requestCode) {
            case 1:
                //接收相册选择的文件并处理
                if (resultCode == RESULT_OK && data != null) {
                    setResult(resultCode, data);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The recorder is released, the static challenge values are cleared so the getters return
        // null, and temp files are removed on a background thread.
        super.onDestroy();
        if (recorder != null) {
            recorder.release();
        }
        challengeId = null;
        challengeTitle = null;
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                VideoFileUtils.clearTempCache(VideoRecordActivity.this);
            }
        });
    }
}
