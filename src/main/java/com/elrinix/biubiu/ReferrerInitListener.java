/*
 * Starts install-referrer decoding once RocketApplication reports the security-encoding init. The
 * decoded result is stored in ReferrerManager, and its utm_source is reduced to a referrer, which
 * is saved unless the paid_pub_received preference is already true. Its data entries are turned
 * into stat parameters and uploaded. The result is then dispatched to the handler registered for
 * its event name.
 */
package com.elrinix.biubiu;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.base.sp.SharedPreferenceHelper;
import com.elrinix.biubiu.base.util.ReferrerPrefs;
import com.elrinix.biubiu.referrer.IReferrerEventHandler;
import com.elrinix.biubiu.referrer.ReferrerManager;
import com.elrinix.biubiu.referrer.ReferrerParamVisitor;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.xlib.rocketreferrerdecoder.IRocketReferrerCallback;
import com.elrinix.xlib.rocketreferrerdecoder.ReferrerResult;
import com.elrinix.xlib.rocketreferrerdecoder.RocketReferrerDecoder;

import java.util.HashMap;
import java.util.Map;

final class ReferrerInitListener implements RocketApplication.IInitWsgListener {

    private final Context context;

    ReferrerInitListener(Context context) {
        this.context = context;
    }

    @Override
    public void onInitDone(boolean isSuccess) {
        // isSuccess is not checked, so decoding starts whether or not the init succeeded.
        RocketReferrerDecoder.getInstance().init(context, new IRocketReferrerCallback() {
            @Override
            public void onResult(ReferrerResult result) {
                final ReferrerManager instance = ReferrerManager.getInstance();
                final Context context = ReferrerInitListener.this.context;
                if (result != null) {
                    instance.result = result;
                    // A null data map gives a null source, and an empty extracted referrer is not
                    // saved.
                    String source = result.data == null ? null
                            : result.data.get("utm_source");
                    String referrer = ReferrerManager.extractSource(source);
                    if (!TextUtils.isEmpty(referrer)
                            && !SharedPreferenceHelper
                            .getInstance(context, SharedPreferenceHelper.SpFile.APP_PARAMS)
                            .getBoolean("paid_pub_received", false)) {
                        ReferrerPrefs.saveReferrer(context, referrer);
                    }
                    // report the Referrer information
                    final HashMap<String, String> params = new HashMap<>();
                    Map<String, String> map = result.data;
                    // ReferrerParamVisitor fills params from each map entry. With null or empty
                    // data, the upload still happens with an empty map.
                    if (map != null && map.size() > 0) {
                        CollectionUtil.walkMap(map,
                                new ReferrerParamVisitor(instance, params));
                    }
                    StatReporter.uploadLogServer("109", "5004", params);

                    if (result != null && instance.handlers != null && instance.handlers.size() != 0 && !TextUtils.isEmpty(result.event)) {
                        // Handlers are looked up by the result's event name. A missing handler is
                        // skipped, and an exception from a handler is printed, not rethrown.
                        IReferrerEventHandler iReferrerEventHandler = instance.handlers.get(result.event);
                        if (iReferrerEventHandler != null) {
                            try {
                                iReferrerEventHandler.handle(result);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFail(String msg) {
                Log.e("RocketReferrerManager", msg);
            }
        });
        // Unregisters right after handing the callback to the decoder, without waiting for its
        // result.
        RocketApplication.getInstance().unregisterInitWsgListener(this);
    }
}
