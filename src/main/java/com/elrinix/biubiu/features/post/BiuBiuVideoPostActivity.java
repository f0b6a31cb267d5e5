/*
 * Plays a recorded clip in a looping square player under an editable challenge title, and
 * publishes it as an upload task. Publishing first checks the title, login and network, and
 * creates the challenge on the server when it has no id, re-entering publish once that request
 * succeeds. Unless the effect flag is cleared and the title view can't be captured, the clip is
 * re-encoded into a temp file with the title strip on top, and that output replaces mTransforPath
 * before the task is queued. mFilePath keeps the source clip and mTransforPath the file being
 * played and posted; onDestroy compares them to decide which file to delete. The effect switch and
 * the chosen challenge are also written to static fields of BiuBiuVideoRecordActivity.
 */
package com.elrinix.biubiu.features.post;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeto.media.constant.FilterType;
import com.garbeto.media.facade.effect.VideoEffectProcessor;
import com.garbeto.media.facade.play.MagicPlayerView;
import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.base.route.RocketsRouter;
import com.elrinix.biubiu.base.sp.SharedPreferenceHelper;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.base.toast.ToastDispatcher;
import com.elrinix.biubiu.base.uisupport.bubble.BubbleTextPopup;
import com.elrinix.biubiu.features.challenge.entity.ChallengeItemEntity;
import com.elrinix.biubiu.features.post.helper.PostHelper;
import com.elrinix.biubiu.features.post.view.ThrottledClickListener;
import com.elrinix.biubiu.media.video.LFVideoBaseActivity;
import com.elrinix.biubiu.media.video.config.VideoConfig;
import com.elrinix.biubiu.media.video.biubiu.BiuBiuVideoRecordActivity;
import com.elrinix.biubiu.media.video.biubiu.BiuBiuVideoTitleEditWidget;
import com.elrinix.biubiu.media.video.utils.NetworkStateUtil;
import com.elrinix.biubiu.media.video.utils.VideoFileUtils;
import com.elrinix.biubiu.media.video.utils.VideoFrameRetriever;
import com.elrinix.biubiu.media.video.utils.ViewBitmapUtils;
import com.elrinix.biubiu.request.core.ResponseListener;
import com.elrinix.biubiu.request.impl.challenge.create.CreateRequest;
import com.elrinix.biubiu.request.impl.challenge.create.entity.ChallengeCreateParams;
import com.elrinix.biubiu.request.impl.challenge.create.entity.ChallengeCreateResponseBean;
import com.elrinix.biubiu.ugc.UgcTaskUploadDispatcher;
import com.elrinix.biubiu.ugc.db.entity.ChallengeEntity;
import com.elrinix.biubiu.ugc.db.entity.UgcDefaults;
import com.elrinix.biubiu.ugc.db.entity.UgcPostEntity;
import com.elrinix.biubiu.ugc.db.entity.UgcTask;
import com.elrinix.biubiu.ugc.db.entity.UgcVideoUploadEntity;
import com.elrinix.biubiu.ugc.utils.LoginRetryHelper;
import com.elrinix.common.util.device.DisplayUtil;
import com.elrinix.common.util.hash.HashUtil;
import com.elrinix.common.util.net.URLUtil;
import com.elrinix.common.util.random.RandomUtil;
import com.elrinix.common.util.text.StringUtil;
import com.uc.base.router.annotation.RouteHostNode;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Opened by the router under host biubiu_post; its arguments arrive in the router_extra bundle
 * read by initVideo.
 */
@RouteHostNode(host = "biubiu_post")
public class BiuBiuVideoPostActivity extends LFVideoBaseActivity {

	@Override
	protected String getCurrentSpm() {
		return "biu.edit.0.0";
	}

	@Override
	protected Map<String, String> getPvStatParam() {
		return null;
	}

	@Override
	protected String getEvct() {
		// Event code passed as the first argument to both reportWithSpmClick calls in this class.
		return "101";
	}

	@Override
	protected boolean needStatPageVisit() {
		return true;
	}

	/**
	 * Keys of the router_extra bundle. The delete value is a string read through Boolean.valueOf,
	 * so only a case-insensitive "true" turns deletion on.
	 */
	private static final String EXTRA_TITLE = "title";
	private static final String EXTRA_PATH = "localPath";
	private static final String EXTRA_FROM = "from";
	private static final String EXTRA_DELETE = "delete";

	private String mTitle;
	/**
	 * Source clip exactly as received. It is the input of every effect pass and is what onDestroy
	 * compares with mTransforPath.
	 */
	private String mFilePath;
	private String mFrom;
	/**
	 * File currently played and posted. It starts equal to mFilePath and becomes the processed
	 * output after a valid effect pass.
	 */
	private String mTransforPath;
	/**
	 * When set, onDestroy deletes one of the two files if their paths differ.
	 */
	private boolean mDeleteAfterFinish;

	/**
	 * Metadata reader for the current clip. It is replaced on each setClip and released in
	 * onDestroy, and postVideo does nothing while it is null.
	 */
	private VideoFrameRetriever mExtractVideoInfoUtil;

	/**
	 * Post under construction: the challenge comes from initVideo, updateChallenge or
	 * generateBean, the video from postVideo, and the task id from postTask.
	 */
	protected UgcPostEntity mPostEntity = new UgcPostEntity();
	/**
	 * Set once the task is queued; onDestroy uses it to choose which file to delete.
	 */
	private boolean mIsPostVideo = false;

	/**
	 * Parsed from the clip in setClip, or 0 when it can't be read.
	 */
	private long mVideoDuration;

	private View mBottomPanel;
	protected BiuBiuVideoTitleEditWidget mTitleView;
	private ImageView mBtnBack;
	private TextView mBtnPublish;
	private MagicPlayerView mPlayerView;
	private Switch mSwitchBiu;
	private BubbleTextPopup mBubbleTextView;

	private VideoEffectProcessor mEffectProcessor;

	/**
	 * 1 means the effect pass applies the CITY filter and 0 means no filter. It starts at 1 and
	 * changes only when the switch is toggled.
	 */
	private int mWithBiuEffect = 1;
	private Bitmap mTitleBitmap;

	/**
	 * True from the processor's onStart until it finishes, fails or is interrupted;
	 * handleBtnPublish ignores taps while it is set.
	 */
	private boolean mIsProcessing;

	private ProgressBar mProgressBar;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.biubiu_activity_video_post);
		// initVideo must run first because sendMediaScan needs mTransforPath. mPlayerView is still
		// null at that point, so setClip skips the player and the clip reaches it in onResume.
		initVideo();
		sendMediaScan();
		initViews();
		initListeners();

		mTitleView.setTitle(mTitle);
		setBtnPublishEnable(!TextUtils.isEmpty(mTitle));
	}

	private void initVideo() {
		// The router_extra bundle must be present; without it the next line throws a
		// NullPointerException.
		Bundle bundle = getIntent().getBundleExtra("router_extra");
		mTitle = bundle.getString(EXTRA_TITLE);
		mFrom = bundle.getString(EXTRA_FROM);
		try {
			mDeleteAfterFinish = Boolean.valueOf(bundle.getString(EXTRA_DELETE, "false"));
		} catch (Exception e) {
		}
		setClip(bundle.getString(EXTRA_PATH));
		// The challenge starts from the id and title kept by the record page. An empty id makes
		// checkPostTask create the challenge before posting.
		mPostEntity.challenge = new ChallengeEntity();
		mPostEntity.challenge.id = BiuBiuVideoRecordActivity.getChallengeId();
		mPostEntity.challenge.title = BiuBiuVideoRecordActivity.getChallengeIdTitle();
	}

	protected String getClip() {
		return mFilePath;
	}

	/**
	 * What the clip's file tells of it, or null when it can't be read.
	 */
	protected VideoFrameRetriever getClipInfo() {
		return mExtractVideoInfoUtil;
	}

	/**
	 * Takes path as the clip to post: from the route, or later from the merge page once it has
	 * fetched or trimmed its clip, when the player shows it at once.
	 */
	protected void setClip(String path) {
		mFilePath = path;
		// Resets the posted path to the new source, so an earlier processed output is no longer
		// tracked by this activity.
		mTransforPath = mFilePath;
		if (mExtractVideoInfoUtil != null) {
			mExtractVideoInfoUtil.release();
			mExtractVideoInfoUtil = null;
		}
		try {
			mExtractVideoInfoUtil = new VideoFrameRetriever(mFilePath);
			// A failing constructor or non-numeric duration text leaves the duration at 0;
			// NumberFormatException is a RuntimeException and is caught here.
			mVideoDuration = Long.parseLong(mExtractVideoInfoUtil.getDurationText());
		} catch (RuntimeException e) {
			mVideoDuration = 0;
		}
		// Null while onCreate is still running, because initViews comes after initVideo.
		if (mPlayerView != null) {
			mPlayerView.setDataSource(mTransforPath);
		}
	}

	private void sendMediaScan() {
		// Asks the media scanner to index mTransforPath; it is called again after processing, so
		// the output file gets indexed too.
		File file = new File(mTransforPath);
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}

	private void initViews() {
		mTitleView = findViewById(R.id.biu_title_edit_widget);
		mPlayerView = findViewById(R.id.playerView);
		mPlayerView.setLooping(true);
		mPlayerView.setBackgroundColor(Color.BLACK);

		// The player is square: its height equals the screen width, and it sits below the title
		// widget.
		int cameraHeight = DisplayUtil.getScreenWidth();
		RelativeLayout.LayoutParams videoRlp = new RelativeLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT, cameraHeight);
		videoRlp.addRule(RelativeLayout.BELOW, R.id.biu_title_edit_widget);
		mPlayerView.setLayoutParams(videoRlp);
		mProgressBar = (ProgressBar) findViewById(R.id.pb_play);

		mBottomPanel = findViewById(R.id.post_panel);
		// The bottom panel gets the height left after the player and a strip a third of the screen
		// width tall, but never less than the min dimen. For example, a 1080x1920 screen gives
		// 1920 - 1080 - 360 = 480 px.
		int maxBottomHeight = DisplayUtil.getScreenHeight() - cameraHeight - (DisplayUtil.getScreenWidth() / 3);
		int minHeight = getResources().getDimensionPixelSize(R.dimen.lf_biu_video_bottom_panel_min_height);
		int finalHeight = maxBottomHeight >= minHeight ? maxBottomHeight : minHeight;
		RelativeLayout.LayoutParams bottomRlp = new RelativeLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT, finalHeight);
		bottomRlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mBottomPanel.setLayoutParams(bottomRlp);

		mBtnBack = findViewById(R.id.btn_back);
		mBtnPublish = findViewById(R.id.btn_post);
		mSwitchBiu = findViewById(R.id.switch_biu);

		// This runs before initListeners, so the initial state fires no listener and setBiuEffect
		// is not called for it.
		mSwitchBiu.setChecked(BiuBiuVideoRecordActivity.sBiuSwitchOn);
	}

	@Override
	public void onBackPressed() {
		// Keeps the current title in settings under record_video_title before the page closes.
		SharedPreferenceHelper.getSettingHelper(this).putString("record_video_title", mTitleView.getTitle());
		super.onBackPressed();
	}

	public void initListeners() {
		mTitleView.setOnClickListener(new ThrottledClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the challenge picker with the current title; the pick returns to
				// onActivityResult under request code 6.
				String url = URLUtil.buildUrl("biubiu_challenge",
										   EXTRA_TITLE, mTitleView.getTitle());
				RocketsRouter.openUrlIn("biu.edit.edit.title", url, BiuBiuVideoPostActivity.this, 6);
			}
		}));
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
				StatReporter.reportWithSpmClick(getEvct(), "biu.edit.jump.back", null, null);
			}
		});
		mBtnPublish.setOnClickListener(new ThrottledClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBtnPublish();
			}
		}));
		mPlayerView.setOnPlayListener(new MagicPlayerView.OnMagicPlayListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onProgress(double percent) {
				// Progress is a fraction scaled by 1000, so 0.25 becomes 250.
				mProgressBar.setProgress((int) (percent * 1000));
			}

			@Override
			public void onComplete() {

			}
		});
		mSwitchBiu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The choice is stored statically for the record page, and playback restarts so
				// the new filter shows.
				BiuBiuVideoRecordActivity.sBiuSwitchOn = isChecked;
				setBiuEffect(isChecked);
				mPlayerView.restart();
			}
		});
	}

	/**
	 * Publish entry point, re-entered after a challenge is created and after an invalid effect
	 * output. When checkPostTask passes, either an effect pass starts and its onFinished posts, or
	 * the clip is posted directly.
	 */
	private void handleBtnPublish() {
		if (mIsProcessing) {
			return;
		}
		if (checkPostTask()) {
			boolean hasEffect = processVideoEffect();
			if (!hasEffect) {
				postVideo();
			}
		}
	}

	private void setBiuEffect(boolean switchOn) {
		if (switchOn) {
			mWithBiuEffect = 1;
			mPlayerView.setFilterType(FilterType.CITY);
		} else {
			mWithBiuEffect = 0;
			mPlayerView.setFilterType(FilterType.NONE);
		}
	}

	/**
	 * Builds the video part from mTransforPath, queues the task and closes the page. It returns
	 * without queuing anything if the reader is null or the duration is not numeric.
	 */
	private void postVideo() {
		if (mExtractVideoInfoUtil == null) {
			return;
		}
		mPostEntity.video = new UgcVideoUploadEntity();
		mPostEntity.video.path = mTransforPath;
		try {
			// The duration comes from the source clip's reader, not from the processed file.
			mPostEntity.video.duration = String.valueOf(Long.parseLong(mExtractVideoInfoUtil.getDurationText()));
		} catch (NumberFormatException e) {
			return;
		}
		mPostEntity.video.styleType = UgcDefaults.DEFAULT_STYLE_TYPE_ALT;

		postTask();
		// Set before finish so that onDestroy keeps the posted file.
		mIsPostVideo = true;

		Map<String, String> args = new HashMap<>();
		args.put("biu", mSwitchBiu.isChecked() ? "on" : "off");
		args.put("from", mFrom);
		StatReporter.reportWithSpmClick(getEvct(), "biu.edit.click.post", null, args);
		finish();
	}

	private boolean processVideoEffect() {
		if (mEffectProcessor == null) {
			mEffectProcessor = new VideoEffectProcessor(this);
		}
		// The output size is a resolution tier derived from the playing video's dimensions.
		Pair<Integer, Integer> outputSizePair = VideoConfig.computeResolutionTier(
			mPlayerView.getVideoWidth(), mPlayerView.getVideoHeight());
		int width = outputSizePair.first;
		int height = outputSizePair.second;
		Bitmap media = getTitleBitmap(width, height);
		// There is nothing to burn in, so the caller posts the original clip.
		if (mWithBiuEffect <= 0 && media == null) {
			return false;
		}
		// the title strip above the video is a third of the output width
		int titleHeight = width / 3;
		// The output is taller than the tier by the title strip; for example, 720x720 becomes
		// 720x960.
		mEffectProcessor.setOutputSize(width, height + titleHeight);
		mEffectProcessor.setOverlay(media, titleHeight);
		mEffectProcessor.listener = mVideoEffectListener;
		// Input is always the source clip, never an earlier output.
		mEffectProcessor.inputPath = mFilePath;
		// Output goes to a new temp file, which onFinished adopts as mTransforPath if it is valid.
		File file = VideoFileUtils.createTempVideoFile(this);
		mEffectProcessor.setOutputPath(file.getAbsolutePath());
		mEffectProcessor.start();
		return true;
	}

	private void showUploadDialog(String content) {
		showLoadingDialog(content);
	}

	private void dismissUpload() {
		// Posted to the UI thread so that it can be called from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideLoadingDialog();
			}
		});
	}

	/**
	 * Runs on the caller's thread, unlike setUnProcessState. It disables back and shows the
	 * dialog.
	 */
	private void setProcessState() {
		mBtnBack.setEnabled(false);
		showLoadingDialog(getString(R.string.video_dialog_process));
	}

	private void setUnProcessState() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mBtnBack.setEnabled(true);
				hideLoadingDialog();
			}
		});

	}

	/**
	 * Effect-pass callbacks. Every end path clears mIsProcessing and undoes the UI state set in
	 * onStart, choosing by isReverse in the same way.
	 */
	private VideoEffectProcessor.EffectProcessorListener mVideoEffectListener = new VideoEffectProcessor.EffectProcessorListener() {

		@Override
		public void onStart() {
			mIsProcessing = true;
			// In reverse mode the dialog is shown only if it isn't already visible, and back stays
			// enabled.
			if (mPlayerView.isReverse()) {
				if (!getProgressDialog().isShowing()) {
					showUploadDialog(getString(R.string.video_dialog_process));
				}
			} else {
				setProcessState();
			}
		}

		@Override
		public void onError() {
			Toast.makeText(BiuBiuVideoPostActivity.this, R.string.video_video_process_failed, Toast.LENGTH_SHORT).show();
			if (mPlayerView.isReverse()) {
				dismissUpload();
			} else {
				setUnProcessState();
			}
			mIsProcessing = false;
		}

		@Override
		public void onFinished(String outputPath) {
            if(!checkMediaFileValid(outputPath)){//文件不合法
                // A duration of 10 or less resets the state and re-enters publish, which runs a
                // new effect pass.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mPlayerView.isReverse()) {
                            dismissUpload();
                        } else {
                            setUnProcessState();
                        }
                        mIsProcessing = false;
                        handleBtnPublish();
                    }
                });
            }else {
                // Deletes the earlier temp output before its path is overwritten, so it is not
                // left on disk.
                if(!StringUtil.isEqual(mFilePath, mTransforPath)){
                    deleteTransforFile();
                }
                mTransforPath = outputPath;
                // Posting runs on the UI thread and finishes the activity.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendMediaScan();
                        postVideo();

                        mIsProcessing = false;
                    }
                });
                // This runs on the callback's thread right after the UI work is scheduled.
                if (mPlayerView.isReverse()) {
                    dismissUpload();
                } else {
                    setUnProcessState();
                }
            }
		}

		@Override
		public void onProgress(int percent) {
		}

		@Override
		public void onInterrupted() {
			if (mPlayerView.isReverse()) {
				dismissUpload();
			} else {
				setUnProcessState();
			}
			mIsProcessing = false;
		}
	};


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Request code used when the title widget opens the challenge picker.
			case 6:
				if (resultCode == RESULT_OK) {
					// On RESULT_OK the extras must carry the picked challenge under "data".
					ChallengeItemEntity challengeItemEntity = data.getExtras().getParcelable("data");
					updateChallenge(challengeItemEntity);
				}
				break;
			default:
				break;
		}
	}

	private void updateChallenge(ChallengeItemEntity challengeItemEntity) {
		// Empty names and names equal to the current title are ignored, so picking the same title
		// keeps the current challenge id.
		if (challengeItemEntity == null || StringUtil.isEmpty(challengeItemEntity.name)
		    || StringUtil.isEqual(challengeItemEntity.name, mTitleView.getTitle())) {
			return;
		}

		if (mPostEntity.challenge == null) {
			mPostEntity.challenge = new ChallengeEntity();
		}

		// The trimmed name is stored, while the equality check above compared the untrimmed one.
		String challengeName = challengeItemEntity.name.trim();
		mPostEntity.challenge.id = challengeItemEntity.id;
		mPostEntity.challenge.title = challengeName;
		mPostEntity.challenge.summary = challengeItemEntity.challengtCount;

		BiuBiuVideoRecordActivity.sChallengeIdTitle = challengeName;
		BiuBiuVideoRecordActivity.sChallengeId = challengeItemEntity.id;
		mTitleView.setTitle(challengeName);
		setBtnPublishEnable(!TextUtils.isEmpty(challengeName));
	}




	@Override
	protected void onResume() {
		super.onResume();
		// Sets the current path on every resume. This is how the clip first reaches the player,
		// because setClip ran before the player existed.
		mPlayerView.setDataSource(mTransforPath);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPlayerView.stop();
		dismissBubbleTextView();
	}

	@Override
	protected void onDestroy() {
		dismissUpload();
		if (mEffectProcessor != null) {
			mEffectProcessor.cancel();
		}
		mPlayerView.release();
		// Cleanup happens only when the paths differ, meaning an output exists. With the delete
		// flag, a posted run deletes the source and keeps the output for upload, and an unposted
		// run deletes the output. Without the flag, only an unposted output is deleted.
		if (mDeleteAfterFinish) {
			if (!StringUtil.isEqual(mFilePath, mTransforPath)) {
				if (mIsPostVideo) {
					deleteSourceFile();
				} else {
					deleteTransforFile();
				}
			}
		} else {
			if (!mIsPostVideo && !StringUtil.isEqual(mFilePath, mTransforPath)) {
				deleteTransforFile();
			}
		}
		if (mExtractVideoInfoUtil != null) {
			mExtractVideoInfoUtil.release();
		}
		super.onDestroy();
	}

	public void deleteSourceFile() {
		if (StringUtil.isNotEmpty(mFilePath)) {
			final File file = new File(mFilePath);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	public void deleteTransforFile() {
		if (StringUtil.isNotEmpty(mTransforPath)) {
			final File file = new File(mTransforPath);
			if (file.exists()) {
				file.delete();
			}
		}
	}

    /**
     * The output counts as valid only when its duration text parses above 10; any failure leaves
     * 0. Invalid files are reported together with their size.
     */
    public boolean checkMediaFileValid(final String outputPath) {
        long dur = 0;
        try {
            VideoFrameRetriever retriever = new VideoFrameRetriever(outputPath);
            dur = Long.parseLong(retriever.getDurationText());
        }catch (Exception ignored) {
        }
        boolean fileValid = dur > 10;

        if (!fileValid) {
            Map<String, String> args = new HashMap<>();
            args.put("fileValid", "false");
            args.put("uid", AccountManager.getInstance().getAccountId());
            args.put("info", "fileSize="+new File(outputPath).length());
            StatReporter.reportAggregated("video", "video_process", args);
        }
        return fileValid;

    }

	/**
	 * Returns true only when the title, login, network and challenge id are all in place. Each
	 * failed check gives feedback and returns false. A missing id starts an asynchronous create
	 * request whose success re-enters handleBtnPublish.
	 */
	private boolean checkPostTask() {
		if (mPostEntity.challenge.title == null || TextUtils.isEmpty(mPostEntity.challenge.title.trim())) {
			getBubbleTextView().showText(mTitleView.getTitleView(),
			                             getResources().getString(R.string.video_title_empty_bubble_tips),
			                             Gravity.BOTTOM);

			return false;
		}
		if (!AccountManager.getInstance().isLogined()) {
			AccountManager.getInstance().loginForActivityResult(
				"biu.edit.jump.post", BiuBiuVideoPostActivity.this, -1);
			StatReporter.reportOperation("105", "biu.edit.login_show.post", null);
			return false;
		}

		if (!NetworkStateUtil.isNetworkAvailable(getApplicationContext())) {
			ToastDispatcher.showShort(getApplicationContext(),
			                                 getResources().getString(R.string.network_no_connection));
			return false;
		}

		if (TextUtils.isEmpty(mPostEntity.challenge.id)) {
			// the challenge does not exist yet, create it first and publish once it is created
			showUploadDialog(getString(R.string.video_dialog_process));
			ChallengeCreateParams.Attachment attachment = new ChallengeCreateParams.Attachment();
			attachment.label = mPostEntity.challenge.title;
			attachment.value = mPostEntity.challenge.summary;

			ChallengeCreateParams params = new ChallengeCreateParams((byte) 0);
			// The random UUID plus the current time feed the hash that makes the task id unique.
			String uuid = UUID.randomUUID().toString() + System.currentTimeMillis();
			params.taskId = "challenge_" + RandomUtil.nextInt(1, 1000) + "_" + HashUtil.hash(uuid);
			params.styleType = 621;
			params.itemType = 621;
			params.title = attachment.label;
			params.content = attachment.value;

			CreateRequest request = new CreateRequest(params, getApplicationContext());

			final long timeStart = System.currentTimeMillis();

			request.execute(new ResponseListener() {
				@Override
				public void onResponse(Object object) {
					ChallengeCreateResponseBean bean = (ChallengeCreateResponseBean) object;
					// The response is dropped if the loading dialog has already been dismissed.
					if (bean != null && getProgressDialog().isShowing()) {
						// After success the challenge has an id, so the re-entered publish passes
						// this check.
						if (generateBean(bean)) {
							mPostEntity.mIsCreateChallenge = true;
							handleBtnPublish();
							statVideoCreate(timeStart, "success", 0);
							return;
						} else if (bean.status == 400006) {
							// Status 400006 shows the relogin dialog and records no create stat.
							LoginRetryHelper.showReloginDialog("biu.edit.login_show.post", BiuBiuVideoPostActivity.this);
						} else {
							statVideoCreate(timeStart, "fail", bean.status);
						}
					}
					// Every path except success hides the dialog here.
					hideLoadingDialog();
				}
			});

		} else {
			return true;
		}

		return false;
	}

	private void statVideoCreate(long timeS, String result, int cause) {
		HashMap<String, String> args = new HashMap<>();
		// Elapsed milliseconds since the create request was sent.
		long timeE = System.currentTimeMillis() - timeS;
		args.put("time", String.valueOf(timeE));
		args.put("rst", result);
		args.put("cause", String.valueOf(cause));
		StatReporter.reportEvent("101", "v_title_new", args);
	}

	private boolean generateBean(ChallengeCreateResponseBean bean) {
		// Success needs status 200000 and a non-empty data id.
		if (bean.status != 200000 || bean == null || bean.data == null || TextUtils.isEmpty(bean.data.id)) {
			return false;
		}
		if (!TextUtils.isEmpty(bean.data.id)) {
			mPostEntity.challenge.id = bean.data.id;
		}
		// The title and summary are replaced only by non-empty server values.
		if (!TextUtils.isEmpty(bean.data.title)) {
			mPostEntity.challenge.title = bean.data.title;
		}
		if (!TextUtils.isEmpty(bean.data.content)) {
			mPostEntity.challenge.summary = bean.data.content;
		}
		return true;

	}


	private void postTask() {
		// Gives the post a fresh id and hands it to the upload dispatcher.
		mPostEntity.task_id = PostHelper.generatePostId();
		UgcTaskUploadDispatcher.getInstance().addTask(new UgcTask(mPostEntity));
	}

	public void setBtnPublishEnable(boolean isEnable) {
	}

	/**
	 * Draws the captured title view scaled into the top width/3 rows of a transparent width x
	 * (height + width/3) bitmap, leaving the rest clear for the video. For example, 720x720 gives
	 * 720x960 with the title in rows 0 to 239. Returns null, and reports it, when the view can't
	 * be captured.
	 */
	private Bitmap getTitleBitmap(int width, int height) {
		mTitleBitmap = ViewBitmapUtils.captureView(mTitleView);
		if (mTitleBitmap == null) {
			Map<String, String> args = new HashMap<>();
			args.put("video_title", "cacheFromView=" + 0);
			StatReporter.reportAggregated("video",
			                              "video_process_title", args);
			return null;
		}

		int tHeight = width / 3;
		Bitmap reBitmap = Bitmap.createBitmap(width, height + tHeight, Bitmap.Config.ARGB_8888);
		reBitmap.setHasAlpha(true);

		Canvas canvas = new Canvas(reBitmap);
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
		                                              Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
		Rect rSrc = new Rect(0, 0, mTitleBitmap.getWidth(), mTitleBitmap.getHeight());
		Rect rDst = new Rect(0, 0, width, tHeight);
		canvas.drawBitmap(mTitleBitmap, rSrc, rDst, null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		return reBitmap;
	}

	public BubbleTextPopup getBubbleTextView() {
		// The popup is created on first use, so dismissBubbleTextView does nothing until a tip has
		// been shown.
		if (mBubbleTextView == null) {
			mBubbleTextView = new BubbleTextPopup(this);
		}
		return mBubbleTextView;
	}

	public void dismissBubbleTextView() {
		if (mBubbleTextView != null) {
			mBubbleTextView.dismissIfShowing();
		}
	}
}
