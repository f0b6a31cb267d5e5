/*
 * Reads the device utdid from UTDevice and logs through RocketsServerLog whenever the value
 * differs from the last one seen. It also offers an encrypted form: WsgEncodeManager External
 * encoding, then Base64 with NO_WRAP, then Base64Wrapper.encode.
 */
package com.elrinix.biubiu.base.utdid;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.alibaba.wireless.security.open.SecException;
import com.elrinix.biubiu.base.log.RocketsServerLog;
import com.elrinix.common.util.codec.Base64Wrapper;
import com.elrinix.xlib.encode.WsgEncodeManager;
import com.ta.utdid2.device.UTDevice;

import java.nio.charset.Charset;

public final class UtdidHelper {
    /**
     * Starts empty, so the first non-null read is always logged, with an empty old value.
     */
    private static String cachedUtdid = "";

    /**
     * Returns the value from UTDevice.getUtdid unchanged, including null. A non-null value that
     * differs from the cached one is logged and replaces it.
     */
    public static String getUtdid(Context context) {
        Looper.getMainLooper().getThread();
        Thread.currentThread();
        String newUtdid = UTDevice.getUtdid(context);

        if (newUtdid != null && !newUtdid.equals(cachedUtdid)){
            RocketsServerLog.info(RocketsServerLog.appStartTag,
                    "======get new utdid=" + newUtdid + ", old utdid=" + cachedUtdid);
            cachedUtdid = newUtdid;
        }
        utdidLoaded = true;

        return newUtdid;
    }
    private static boolean utdidLoaded = false;


    /**
     * Returns null when the utdid is null or when encoding throws SecException.
     */
    public static String getEncryptedUtdid(Context context) {
        String encryptedUtdid = null;
        String utdid = getUtdid(context);
        if (utdid == null) {
            return null;
        }
        try {
            encryptedUtdid = Base64Wrapper.encode(Base64.encodeToString(
                    WsgEncodeManager.getInstance().encodeBytes(
                            utdid.getBytes(Charset.forName("UTF-8")), WsgEncodeManager.Type.External),
                    Base64.NO_WRAP));
        } catch (SecException e) {
            e.printStackTrace();
        }
        return encryptedUtdid;
    }
}
