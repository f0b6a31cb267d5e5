/*
 * Checks a server for a newer version and hands the result to one static listener on the main
 * thread. UpdateCheckTask performs an HTTP GET on whichever thread runs it, reads the whole body
 * and parses it with parseUpdateInfo. A parsed UpdateInfo, or null on any failure, is then posted
 * to the main-looper handler through ResultPoster. The listener is static and shared by all
 * instances, and it must be set before a result is delivered.
 */
package com.uc.woodpecker.update;

import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.uc.woodpecker.config.ServerConfig;
import com.uc.woodpecker.utils.VersionUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateManager {

    /**
     * The holder class defers creating the singleton until the first getInstance call.
     */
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

    static final String configUrl = ServerConfig.getConfigUrl();
    static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Returns null when the body is not JSON, or when the data object or any of its four keys is
     * missing.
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
            // Only the exact string "true" sets force; "True" or "1" both give false.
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

    public static final class UpdateCheckTask implements Runnable {
        final UpdateManager manager;

        public UpdateCheckTask(UpdateManager manager) {
            this.manager = manager;
        }

        public final void run() {
            AndroidHttpClient httpClient = null;

            try {
                httpClient = AndroidHttpClient.newInstance("");
                // The current version name is sent as the ver query parameter.
                String url = UpdateManager.configUrl + "&ver=" + VersionUtils.getVersionName();
                HttpGet httpGet = new HttpGet(url);
                HttpResponse response = httpClient.execute(httpGet);
                if (response != null && response.getStatusLine().getStatusCode() == 200) {
                    HttpEntity entity = response.getEntity();
                    InputStream content = entity.getContent();
                    if (content != null) {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        byte[] buf = new byte[1024];

                        int len;
                        // The loop reads until read returns -1, appending each chunk of up to 1024
                        // bytes.
                        while((len = content.read(buf)) >= 0) {
                            bos.write(buf, 0, len);
                        }

                        String json = new String(bos.toByteArray(), "utf-8");
                        UpdateInfo info = UpdateManager.parseUpdateInfo(json);
                        // On success the client is closed and run returns early, so the null
                        // fallback below is not posted as well.
                        if (info != null) {
                            UpdateManager.mainHandler.post(new ResultPoster(manager, info));
                            httpClient.close();
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception ends up here, including a NumberFormatException from a non-numeric
                // new_version, so the listener then receives null.
                e.printStackTrace();
            }

            // Reached on a non-200 status, an empty entity, an unparsable body or an exception;
            // each run delivers exactly one result.
            UpdateManager.mainHandler.post(new ResultPoster(manager, null));
            if (httpClient != null) {
                httpClient.close();
            }

        }
    }

    static final class ResultPoster implements Runnable {

        final UpdateManager manager;
        final UpdateInfo info;

        ResultPoster(UpdateManager manager, UpdateInfo info) {
            this.manager = manager;
            this.info = info;
        }

        public final void run() {
            // Runs on the main looper because it is posted through mainHandler.
            UpdateManager.listener.onUpdate(this.info);
        }
    }
}
