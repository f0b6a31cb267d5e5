package com.uc.lux.wa;

import android.content.Context;
import android.text.TextUtils;

import com.uc.base.wa.IWaItem;
import com.uc.base.wa.StatBuilder;
import com.uc.base.wa.WaEntry;
import com.uc.base.wa.app.WaApp;
import com.uc.base.wa.component.ComponentHub;
import com.uc.base.wa.config.ConfigManager;
import com.uc.lux.api.ILux;
import com.uc.lux.api.ILuxBuilder;
import com.uc.lux.api.IRealtimeStatCallback;
import com.uc.lux.api.LuxTypes;

import java.util.Map;

/**
 * The "wa" backend: each record becomes a WA record of the "app" category, with the lux category
 * and action as ev_ct and ev_ac. A real-time record is sent at once, others wait for the next
 * upload.
 */
public final class LuxWAImpl implements ILux {
	private static final String WA_CATEGORY = "app";

	private final ILuxWAConfig config;

	// The context is not needed: WA got the app's context from WaApp.init.
	public LuxWAImpl(Context context, ILuxWAConfig config) {
		this.config = config;
		WaApp app = config.getWaApplicationImpl();
		if (config.isAutoDisableUploadByService() && app != null && app.getStatServiceClass() != null) {
			ConfigManager.setUploadDisabled(true);
		}
	}

	@Override
	public void commit(ILuxBuilder builder) {
		if (builder == null) {
			return;
		}
		if (TextUtils.isEmpty(builder.getCategory())) {
			config.assertFail("lux wa commit without category");
			return;
		}
		StatBuilder data = new StatBuilder();
		data.put("ev_ct", builder.getCategory());
		data.put("ev_ac", builder.getAction());
		data.putAll(builder.getNonStatMap());
		data.putAll(builder.getStatMap());
		if (builder.getSumAggMap() != null) {
			for (Map.Entry<String, Long> entry : builder.getSumAggMap().entrySet()) {
				data.put(entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
		if (!data.cacheData.getFields().containsKey("lt")) {
			data.put("lt", builder.getLt() != null ? builder.getLt() : config.getLt());
		}
		WaEntry.UploadOptions options = new WaEntry.UploadOptions();
		if (builder.isRealTime()) {
			options.upload = false;
			options.realtime = true;
			final IRealtimeStatCallback callback = builder.getRealtimeStatCallback();
			if (callback != null) {
				options.callback = new WaEntry.IRealtimeStatCallback() {
					@Override
					public void onRealtimeStatFinished(int retcode) {
						callback.onRealtimeStatFinished(retcode);
					}
				};
			}
		}
		WaEntry.stat(WA_CATEGORY, options, IWaItem.DefaultItem.get(), data);
	}

	@Override
	public String getType() {
		return LuxTypes.waType;
	}

	/*
	 * Meaning: 销毁时把缓存的记录写入文件
	 */
	@Override
	public void destroy() {
		ComponentHub.Holder.INSTANCE.flush(true);
	}

	/*
	 * Meaning: 事件即 WA 上传触发类型
	 */
	@Override
	public void onEvent(int eventId) {
		WaEntry.tryUpload(eventId);
	}
}
