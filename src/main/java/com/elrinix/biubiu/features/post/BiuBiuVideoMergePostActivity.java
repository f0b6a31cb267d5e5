package com.elrinix.biubiu.features.post;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.route.RocketsRouter;
import com.elrinix.biubiu.base.sp.SharedPreferenceHelper;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.base.video.VideoSourceUrlBean;
import com.elrinix.biubiu.features.base.card.CardDataSourceType;
import com.elrinix.biubiu.features.base.card.bean.TopicBean;
import com.elrinix.biubiu.features.base.card.bean.VideoBean;
import com.elrinix.biubiu.features.post.view.ThrottledClickListener;
import com.elrinix.biubiu.media.video.VideoCameraManager;
import com.elrinix.biubiu.media.video.biubiu.module.VideoClip;
import com.elrinix.biubiu.media.video.utils.VideoFileUtils;
import com.elrinix.biubiu.media.video.utils.VideoFrameRetriever;
import com.elrinix.biubiu.rebiu.bean.RebiuInfoBean;
import com.elrinix.sigma.base.asytool.AsyAction;
import com.elrinix.sigma.base.asytool.AsyScheduler;
import com.elrinix.sigma.base.asytool.AsyTask;
import com.elrinix.common.util.net.URLUtil;
import com.elrinix.xlib.permission.PermissionManager;
import com.elrinix.xlib.permission.common.PermType;
import com.uc.base.router.annotation.RouteHostNode;

/**
 * 合拍视频发布页：与普通发布页相同，首次进入时在整页上盖一层合拍引导；没有本地视频时先下载原视频，
 * 长视频可在此剪辑
 */
@RouteHostNode(host = "biubiu_merge_post")
public class BiuBiuVideoMergePostActivity extends BiuBiuVideoPostActivity {

	@Override
	protected String getCurrentSpm() {
		return "biu.merge_edit.0.0";
	}

	/** Request code of the trim page (video_cut), which hands back the trimmed clip's path. */
	private static final int REQUEST_TRIM = 2;

	private GuideTipManager mGuideTipManager;
	private View mTrimView;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getBundleExtra("router_extra");
		readPostExtras(bundle);

		mTrimView = findViewById(R.id.ll_trim_video);
		mTrimView.setVisibility(View.VISIBLE);
		// No transcoder here applies a crop rect, so the page offers no crop guide.
		mGuideTipManager = new GuideTipManager((RelativeLayout) findViewById(R.id.whole_view), mTitleView, mTrimView, null);
		mTrimView.setOnClickListener(new ThrottledClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mGuideTipManager.onClick(v);
				String url = URLUtil.buildUrl("video_cut", "localPath", getClip());
				url = URLUtil.appendParam(url, "index", "-1");
				RocketsRouter.openUrlIn(getCurrentSpm(), url, BiuBiuVideoMergePostActivity.this, REQUEST_TRIM);
			}
		}));
		if (TextUtils.isEmpty(getClip()) && !TextUtils.isEmpty(bundle.getString(VideoCameraManager.VIDEO_URL))) {
			downloadSourceVideo(bundle);
		} else {
			showGuideTip();
		}

		// The flag is read off the main thread; VideoMergeGuideObserver shows the guide on the ui
		// thread and clears the flag.
		AsyTask task = AsyTask.create(new AsyAction() {
			@Override
			public Object run() {
				return SharedPreferenceHelper.getSettingHelper(AppGlobals.getContext())
						.getBoolean("need_show_guide_video_merge", true);
			}
		});
		task.subscribeOn = AsyScheduler.Thread.io;
		task.observeOn = AsyScheduler.Thread.ui;
		task.observer = new VideoMergeGuideObserver(this);
		task.start();
	}

	/**
	 * A remix comes with the source video's id and url but no clip: the video is saved into the
	 * app's video folder once storage may be written, and becomes the clip.
	 */
	private void downloadSourceVideo(Bundle bundle) {
		VideoBean videoBean = new VideoBean();
		videoBean.setVid(bundle.getString(VideoCameraManager.VIDEO_ID));
		videoBean.setVideoHdUrl(bundle.getString(VideoCameraManager.VIDEO_URL));
		try {
			videoBean.setExpire(Long.parseLong(bundle.getString(VideoCameraManager.VIDEO_EXPIRE)));
		} catch (NumberFormatException e) {
		}
		VideoDownloader downloader = new VideoDownloader(this, "103");
		downloader.videoBean = videoBean;
		downloader.sourcePage = StatReporter.replaceLastSegment(getCurrentSpm(), "source.save_result");
		downloader.savePath = VideoFileUtils.getStorageDirPath();
		downloader.startTime = System.currentTimeMillis();
		downloader.callback = new VideoDownloader.Callback() {
			@Override
			public void onFinish(String path, int flag) {
				setClip(path);
				showGuideTip();
			}

			@Override
			public void onFail() {
				finish();
			}

			@Override
			public boolean onCancel() {
				return false;
			}

			@Override
			public String chooseTargetUrl(VideoSourceUrlBean videoSourceUrlBean) {
				return null;
			}
		};
		PermissionManager.getInstance()
				.addRequest(new PermissionManager.PermissionRequest(PermType.STORAGE, false, new StoragePermissionCallback(downloader)))
				.start(this);
	}

	/** The first guide the clip calls for: trimming a long clip, else a title while it has none. */
	private void showGuideTip() {
		VideoFrameRetriever info = getClipInfo();
		if (info == null || TextUtils.isEmpty(info.getDurationText())) {
			return;
		}
		VideoClip clip = new VideoClip();
		clip.durationMs = Long.parseLong(info.getDurationText());
		clip.width = info.getWidth();
		clip.height = info.getHeight();
		mTitleView.post(new ShowGuideTipRunnable(mGuideTipManager, clip.durationMs, clip));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_TRIM) {
			if (resultCode == RESULT_OK && data != null && !TextUtils.isEmpty(data.getStringExtra("localPath"))) {
				setClip(data.getStringExtra("localPath"));
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * What the album, the challenge, topic and rebiu pages preset: a challenge becomes the title the
	 * clip is posted under, the topic and the rebiu source go with the post as related items, and
	 * the card source decides which list shows the posted card.
	 */
	private void readPostExtras(Bundle bundle) {
		String challengeTitle = bundle.getString(VideoCameraManager.CHALLENGE_TITLE);
		if (!TextUtils.isEmpty(challengeTitle)) {
			mPostEntity.challenge.id = bundle.getString(VideoCameraManager.CHALLENGE_ID);
			mPostEntity.challenge.title = challengeTitle;
			mTitleView.setTitle(challengeTitle);
		}
		String topicId = bundle.getString(VideoCameraManager.TOPIC_ID);
		if (!TextUtils.isEmpty(topicId)) {
			TopicBean topic = new TopicBean();
			topic.id = topicId;
			topic.title = bundle.getString(VideoCameraManager.TOPIC_TITLE);
			mPostEntity.setTopic(topic);
		}
		String videoId = bundle.getString(VideoCameraManager.VIDEO_ID);
		if (!TextUtils.isEmpty(videoId)) {
			RebiuInfoBean rebiu = new RebiuInfoBean();
			rebiu.itemid = videoId;
			mPostEntity.setRebiuInfo(rebiu);
		}
		mPostEntity.setCardSourceType(CardDataSourceType.fromKey(bundle.getString(VideoCameraManager.CARD_DATA_SOURCE_TYPE)));
		mPostEntity.setGroupID(bundle.getString(VideoCameraManager.CARD_GROUP_ID));
	}
}
