package com.uc.base.wa.net;

import com.uc.base.wa.IWaItem;
import com.uc.base.wa.WaEntry;
import com.uc.base.wa.app.WaApp;
import com.uc.base.wa.cache.CacheManager;
import com.uc.base.wa.config.ConfigManager;
import com.uc.base.wa.util.WaUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends records with the app's upload. A body is the head line and then one record per line; it
 * is encoded by the app and posted to its first upload url, with "enc" naming the encoding. The
 * result code is 0 for HTTP 200, the HTTP status otherwise, and -2 when no response came.
 */
public final class WaNet {
    private static volatile long lastUploadTime = 0L;
    private static final Map<String, WaEntry.WaListenerInterface> listeners = new ConcurrentHashMap<String, WaEntry.WaListenerInterface>();

    private WaNet() {
    }

    public static void setLastUploadTime(long time) {
        lastUploadTime = time;
    }

    public static long getLastUploadTime() {
        return lastUploadTime;
    }

    public static void setListener(String category, WaEntry.WaListenerInterface listener) {
        listeners.put(category, listener);
    }

    /**
     * Writes out the stores, then sends the data files of fileDir and the shared dirs, oldest
     * first, as far as they fit in limit bytes. The sent files are deleted on success, and the
     * callback gets the body as a file of fileDir. Returns false when nothing was sent.
     */
    public static synchronized boolean upload(boolean wifi, boolean mobile, long limit, boolean retry, String fileDir,
                                              ArrayList<String> sharedFileDirs, boolean forced,
                                              WaEntry.IUploadCallback callback) {
        WaApp app = WaApp.getInstance();
        CacheManager.flushAll();
        if (app == null || fileDir == null) {
            callback.onUploadFinished(-1, 0, 0f, null);
            return false;
        }
        List<String> dirs = new ArrayList<String>();
        dirs.add(fileDir);
        dirs.addAll(sharedFileDirs);
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        List<File> sent = new ArrayList<File>();
        for (File file : WaUtils.listDataFiles(dirs)) {
            byte[] data = app.decryptCache(app.readFile(file));
            if (data == null || data.length == 0) {
                file.delete();
                continue;
            }
            if (records.size() + data.length > limit) {
                break;
            }
            records.write(data, 0, data.length);
            sent.add(file);
        }
        if (sent.isEmpty()) {
            // Nothing waiting counts as an empty success; data over the limit as not sent.
            boolean nothingLeft = WaUtils.listDataFiles(dirs).isEmpty();
            callback.onUploadFinished(nothingLeft ? 0 : -1, 0, 0f, null);
            return false;
        }
        byte[] raw = withHead(records.toByteArray());
        float[] ratio = new float[1];
        int retcode = post(app, raw, ratio);
        lastUploadTime = System.currentTimeMillis();
        File bodyFile = null;
        if (retcode == 0) {
            for (File file : sent) {
                file.delete();
            }
            bodyFile = new File(fileDir, "uploaded_" + lastUploadTime);
            if (!app.writeFile(raw, bodyFile)) {
                bodyFile = null;
            }
        }
        for (Map.Entry<String, WaEntry.WaListenerInterface> entry : listeners.entrySet()) {
            entry.getValue().onInvoked(WaEntry.WaListenerInterface.INVOKED_TYPE_UPLOADED_RET, String.valueOf(retcode), null);
        }
        callback.onUploadFinished(retcode, raw.length, ratio[0], bodyFile);
        return true;
    }

    /**
     * Sends the given records at once, on the calling thread.
     */
    public static void uploadLines(List<String> lines, WaEntry.IUploadCallback callback) {
        WaApp app = WaApp.getInstance();
        if (app == null) {
            callback.onUploadFinished(-2, 0, 0f, null);
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            sb.append(line).append('\n');
        }
        byte[] raw = withHead(sb.toString().getBytes());
        float[] ratio = new float[1];
        int retcode = post(app, raw, ratio);
        callback.onUploadFinished(retcode, raw.length, ratio[0], null);
    }

    /**
     * The app's head fields, the WA app id as "app", the head keys of the registered item and the
     * current access point as "ap".
     */
    private static byte[] withHead(byte[] records) {
        WaApp app = WaApp.getInstance();
        HashMap<String, String> head = new HashMap<String, String>(app.getHeadParams());
        if (ConfigManager.getAppId() != null) {
            head.put("app", ConfigManager.getAppId());
        }
        IWaItem item = IWaItem.DefaultItem.get();
        HashMap<String, Integer> strategy = new HashMap<String, Integer>();
        item.initHeadOperationsStrategy(strategy);
        for (Map.Entry<String, Integer> entry : strategy.entrySet()) {
            String value = item.getData(entry.getKey());
            if (value != null) {
                head.put(entry.getKey(), value);
            }
        }
        WaEntry.IWaTester.IUploadingStateProvider provider = ConfigManager.getUploadingStateProvider();
        if (provider != null && provider.getAp() != null) {
            head.put("ap", provider.getAp());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write((WaUtils.formatLine(head) + "\n").getBytes());
            out.write(records);
        } catch (IOException e) {
            // a ByteArrayOutputStream does not throw
        }
        return out.toByteArray();
    }

    private static int post(WaApp app, byte[] raw, float[] ratio) {
        String[] urls = app.getUploadUrls();
        int retcode;
        if (urls == null || urls.length == 0 || urls[0] == null) {
            retcode = -2;
        } else {
            byte[] body = app.encodeForUpload(raw);
            ratio[0] = raw.length == 0 ? 0f : (float) body.length / raw.length;
            String url = urls[0];
            String type = app.getEncodeType();
            if (type != null && type.length() > 0) {
                url = url + (url.indexOf('?') < 0 ? "?" : "&") + "enc=" + type;
            }
            WaApp.UploadResult result = app.upload(url, body);
            if (result == null || result.error != null) {
                retcode = -2;
            } else {
                retcode = result.statusCode == 200 ? 0 : result.statusCode;
            }
        }
        if (retcode != 0) {
            WaApp.setLastErrorCode(retcode);
        }
        WaEntry.IWaTester tester = ConfigManager.getTester();
        if (tester != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(raw, 0, raw.length);
            tester.onUpload(retcode, out);
        }
        return retcode;
    }
}
