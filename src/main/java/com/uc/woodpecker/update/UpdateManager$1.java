package com.uc.woodpecker.update;

import android.net.http.AndroidHttpClient;

import com.uc.woodpecker.utils.VersionUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * Fetches update info with a blocking GET and posts one result to the listener on the main thread,
 * null on failure.
 */
public final class UpdateManager$1 implements Runnable {
    final UpdateManager manager;

    public UpdateManager$1(UpdateManager uManager) {
        this.manager = uManager;
    }

    public final void run() {
        AndroidHttpClient httpClient = null;

        try {
            httpClient = AndroidHttpClient.newInstance("");
            String url = UpdateManager.configUrl + "&ver=" + VersionUtils.getVersionName();
            HttpGet httpGet = new HttpGet(url);
            HttpResponse response = httpClient.execute(httpGet);
            // A status other than 200, an empty body or unparseable JSON falls through to a null
            // result.
            if (response != null && response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                InputStream content = entity.getContent();
                if (content != null) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];

                    int len;
                    // read returns -1 only at end of stream, so the whole body is buffered in
                    // memory.
                    while((len = content.read(buf)) >= 0) {
                        bos.write(buf, 0, len);
                    }

                    // The body is decoded as UTF-8 whatever charset the response declares.
                    String json = new String(bos.toByteArray(), "utf-8");
                    UpdateInfo info = UpdateManager.parseUpdateInfo(json);
                    if (info != null) {
                        UpdateManager.mainHandler.post(new UpdateManager$2(manager, info));
                        // Closed here because the return skips the close below.
                        httpClient.close();
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        UpdateManager.mainHandler.post(new UpdateManager$2(manager, null));
        if (httpClient != null) {
            httpClient.close();
        }

    }
}
