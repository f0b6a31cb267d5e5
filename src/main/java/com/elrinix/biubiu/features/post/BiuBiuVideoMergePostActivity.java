package com.elrinix.biubiu.features.post;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.sp.SharedPreferenceHelper;
import com.elrinix.biubiu.features.base.card.CardDataSourceType;
import com.elrinix.biubiu.features.base.card.bean.TopicBean;
import com.elrinix.biubiu.media.video.VideoCameraManager;
import com.elrinix.biubiu.rebiu.bean.RebiuInfoBean;
import com.elrinix.sigma.base.asytool.AsyAction;
import com.elrinix.sigma.base.asytool.AsyScheduler;
import com.elrinix.sigma.base.asytool.AsyTask;
import com.uc.base.router.annotation.RouteHostNode;

/**
 * 合拍视频发布页：与普通发布页相同，首次进入时在整页上盖一层合拍引导
 */
@RouteHostNode(host = "biubiu_merge_post")
public class BiuBiuVideoMergePostActivity extends BiuBiuVideoPostActivity {

	@Override
	protected String getCurrentSpm() {
		return "biu.merge_edit.0.0";
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readPostExtras(getIntent().getBundleExtra("router_extra"));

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
