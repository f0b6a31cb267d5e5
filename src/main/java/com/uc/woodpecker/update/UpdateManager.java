package com.uc.woodpecker.update;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.uc.woodpecker.config.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateManager {

    private final static class InstanceHolder {
        public static UpdateManager INSTANCE = new UpdateManager();
    }

    public static UpdateManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    static UpdateListener listener;
    public static void setListener(UpdateListener l) {
        listener = l;
    }

    /**
     * Read once at class load. The request appends "&ver=", so this URL must already carry a query
     * string.
     */
    static final String configUrl = ServerConfig.getConfigUrl();
    static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Expects a "data" object with string fields force, new_version, new_pkg_url and h5_url. A
     * missing field or bad JSON returns null. A non-numeric new_version throws
     * NumberFormatException instead.
     */
    static @Nullable UpdateInfo parseUpdateInfo(String jsonInfo) {
        try {
            UpdateInfo updateInfo;
            JSONObject data = new JSONObject(jsonInfo).getJSONObject("data");
            String force = data.getString("force");
            String newVersion = data.getString("new_version");
            String newPackageUrl = data.getString("new_pkg_url");
            String h5PageUrl = data.getString("h5_url");

            updateInfo = new UpdateInfo();
            updateInfo.h5Url = h5PageUrl;
            updateInfo.pkgUrl = newPackageUrl;
            // Only the exact string "true" makes the update forced.
            updateInfo.force = "true".equals(force);
            updateInfo.versionCode = Integer.parseInt(newVersion);
            return updateInfo;
        } catch (JSONException e) {
            // do nothing
        }
        return null;
    }

    public interface UpdateListener {
        void onUpdate(@Nullable UpdateInfo info);
    }
}
