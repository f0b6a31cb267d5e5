package com.uc.processdaemon.daemon.friend;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.elrinix.common.util.text.StringUtil;

/**
 * 用于 Friend apps 拉起当前进程时参数配置与解析
 * <p/>
 */
public final class FriendConfig {
	private static FriendConfig instance = new FriendConfig();
	String savedJson;

	private FriendConfig() {
	}

	public static FriendConfig getInstance() {
		return instance;
	}

	final class FriendTarget {
		public String type, pkgName, action, className;
		public long delayMillis;
		public Bundle extras;

		@Override
		public final String toString() {
			return "type:" + this.type + ", pkgName:" + pkgName + ", action:" + action + ", className:" + className + ", delayMillis:" + delayMillis + ", extras:" + extras;
		}
	}

	final ArrayList<FriendTarget> loadTargets(Context context) {
		ArrayList<FriendTarget> list = new ArrayList<FriendTarget>();

		SharedPreferences sp = context.getSharedPreferences("ac39ffb166fcc6f9", Context.MODE_PRIVATE);
		savedJson = sp.getString("1cc84ceca7558764", "");
		if (StringUtil.isEmpty(savedJson)) {
			return list;
		}

		JSONObject json = null;
		try {
			json = new JSONObject(savedJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (json == null) {
			return list;
		}

		JSONArray dataArr = json.optJSONArray("data");
		if (dataArr != null) {
			FriendTarget target;
			JSONObject jsonObject, jsonExtras;
			JSONArray arrayExtras;
			Bundle bundle;
			for (int i = 0; i < dataArr.length(); i++) {
				jsonObject = dataArr.optJSONObject(i);
				if (jsonObject == null) {
					continue;
				}
				target = new FriendTarget();
				target.type = jsonObject.optString("type");
				target.pkgName = jsonObject.optString("pkg");
				target.className = jsonObject.optString("class");
				target.action = jsonObject.optString("action");

				bundle = new Bundle();
				arrayExtras = jsonObject.optJSONArray("extras");
				if (arrayExtras != null) {
					for (int j = 0; j < arrayExtras.length(); j++) {
						jsonExtras = arrayExtras.optJSONObject(j);
						if (jsonExtras == null) {
							continue;
						}
						Iterator<String> it = jsonExtras.keys();
						String key;
						while (it != null && it.hasNext()) {
							key = it.next();
							if (!StringUtil.isEmpty(key)) {
								bundle.putString(key, jsonExtras.optString(key));
							}
						}
					}

					target.extras = bundle;
				}

				String delay = jsonObject.optString("delay");
				if (StringUtil.isNotEmpty(delay)) {
					target.delayMillis = Integer.parseInt(delay) * 60 * 1000L;
				}

				boolean available = StringUtil.isNotEmpty(target.type) //
						&& StringUtil.isNotEmpty(target.pkgName) //
						&& StringUtil.isNotEmpty(target.action) //
						&& StringUtil.isNotEmpty(target.className);
				if (available) {
					list.add(target);
				}
			}
		}

		return list;
	}

	public static void saveLastPullTime(Context context, long time) {
		SharedPreferences sp = context.getSharedPreferences("ac39ffb166fcc6f9", Context.MODE_PRIVATE);
		sp.edit().putLong("5bed3d711569656f", time).commit();
	}

	public static long getLastPullTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences("ac39ffb166fcc6f9", Context.MODE_PRIVATE);
		return sp.getLong("5bed3d711569656f", -1);
	}
}
