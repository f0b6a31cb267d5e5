/*
 * Debug hook for the WA SDK that records each upload outcome as a file and logs each stat event.
 * onUpload writes either the uploaded bytes or the error code to a timestamped file under the
 * external files directory's wa folder. onStat logs the event with a running count kept in
 * WaUploader.statCount.
 */
package com.elrinix.biubiu.base.stat;

import com.elrinix.common.util.device.StorageUtil;
import com.elrinix.xlib.log.Logger;
import com.uc.base.wa.WaEntry;
import com.uc.base.wa.cache.CacheData;
import com.uc.base.wa.cache.StatItemInfo;
import com.uc.base.wa.cache.WaCacheItemInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final class WaLogTester implements WaEntry.IWaTester {

    WaLogTester() {
    }

    @Override
    public final void onUpload(int errorCode, ByteArrayOutputStream byteArrayOutputStream) {
        String name;
        byte[] content;
        // Error code 0 counts as success, and the uploaded bytes are saved to
        // wa_upload_<millis>.log. Any other code, say 7, saves the text errorCode = 7 to
        // wa_upload_fail_<millis>.log instead.
        if (errorCode == 0) {
            name = "wa_upload_" + System.currentTimeMillis() + ".log";
            content = byteArrayOutputStream.toByteArray();
        } else {
            name = "wa_upload_fail_" + System.currentTimeMillis() + ".log";
            content = ("errorCode = " + errorCode).getBytes();
        }
        String dir = StorageUtil.getExternalFilesDirPath() + "/wa";
        // The directories are created before the file is opened. A newline follows the content,
        // and I/O errors are only printed, never thrown.
        new File(dir).mkdirs();
        File file = new File(dir + "/" + name);
        FileOutputStream fo = null;
        try {
            fo = new FileOutputStream(file);
            fo.write(content);
            fo.write("\n".getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fo != null) {
                try {
                    fo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onStat(WaCacheItemInterface waCacheItemInterface,
                       StatItemInfo statItemInfo, CacheData cacheData,
                       String... strings) {
        // Each string is followed by a backtick, so {"a","b"} becomes a`b`, which is logged after
        // a <bodyKey> marker.
        StringBuilder sb = new StringBuilder();
        if (strings != null) {
            for (String s : strings) {
                sb.append(s).append("`");
            }
        }
        // The lock serialises increments from concurrent calls; the value shown in the log line is
        // read after the lock is released.
        synchronized (WaUploader.class) {
            WaUploader.statCount++;
        }
        Logger.info("WaImpl", WaUploader.statCount + "[" + statItemInfo.category + "]" +
                (strings == null ? "" : " <bodyKey>" + sb.toString()) + (cacheData == null ? ""
                : cacheData.toString()));
    }
}
