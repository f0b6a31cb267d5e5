package com.elrinix.biubiu.features.post;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.sp.SharedPreferenceHelper;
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
}
