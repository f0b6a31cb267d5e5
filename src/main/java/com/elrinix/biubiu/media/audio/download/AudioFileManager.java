package com.elrinix.biubiu.media.audio.download;

import android.os.Handler;
import android.os.Looper;

import com.elrinix.common.util.os.AppContext;
import com.elrinix.common.util.text.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Keeps downloaded music in the app cache, one file per musicId under "music". A download is
 * written to a temporary file and renamed when complete, so findFilePath never returns a partial
 * file. Listeners are called on the main thread.
 */
public final class AudioFileManager {

    public interface OnDownLoadAudioListener {
        void onDownLoadSuccess(AudioDownloadRecord record);

        void onDownLoadError(AudioDownloadRecord record);
    }

    public static final class Instance {
        public static AudioFileManager instance = new AudioFileManager();
    }

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AudioFileManager() {
    }

    private static File getMusicDir() {
        File dir = new File(AppContext.getContext().getCacheDir(), "music");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The absolute path of the downloaded file for musicId, or "" when there is none.
     */
    public String findFilePath(String musicId) {
        if (StringUtil.isEmpty(musicId)) {
            return "";
        }
        File file = new File(getMusicDir(), musicId);
        return file.isFile() && file.length() > 0 ? file.getAbsolutePath() : "";
    }

    public void downloadAudio(final String url, final String musicId, final long updateTime,
                              final OnDownLoadAudioListener listener) {
        final AudioDownloadRecord record = new AudioDownloadRecord();
        record.musicId = musicId;
        record.audioUrl = url;
        record.duration = updateTime;
        if (StringUtil.isEmpty(url) || StringUtil.isEmpty(musicId)) {
            notifyResult(listener, record, false);
            return;
        }
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyResult(listener, record, false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File target = new File(getMusicDir(), musicId);
                File temp = new File(getMusicDir(), musicId + ".tmp");
                boolean success = false;
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        in = response.body().byteStream();
                        out = new FileOutputStream(temp);
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                        out.close();
                        out = null;
                        target.delete();
                        success = temp.renameTo(target);
                    }
                } catch (IOException e) {
                    success = false;
                } finally {
                    closeQuietly(in);
                    closeQuietly(out);
                    response.close();
                    temp.delete();
                }
                if (success) {
                    record.audioUrl = target.getAbsolutePath();
                }
                notifyResult(listener, record, success);
            }
        });
    }

    private void notifyResult(final OnDownLoadAudioListener listener, final AudioDownloadRecord record,
                              final boolean success) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    listener.onDownLoadSuccess(record);
                } else {
                    listener.onDownLoadError(record);
                }
            }
        });
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
