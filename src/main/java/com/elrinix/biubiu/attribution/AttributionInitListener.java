/*
 * Starts attribution tracking once the app's init step reports back. On success it configures the
 * tracker with the device id, a result listener, option data and build metadata, then starts
 * tracking. In every case it unregisters itself, so it reacts to one init result only. The
 * listener stores a received publisher as the referrer and marks paid_pub_received in the
 * app-params preferences.
 */
package com.elrinix.biubiu.attribution;

import android.app.Application;
import android.text.TextUtils;

import com.elrinix.biubiu.RocketApplication;
import com.elrinix.biubiu.base.BuildInfo;
import com.elrinix.biubiu.base.sp.SharedPreferenceHelper;
import com.elrinix.biubiu.base.util.ReferrerPrefs;
import com.elrinix.biubiu.base.utdid.UtdidHelper;
import com.elrinix.xlib.log.Logger;
import com.alvoro.attr.sdk.AttrTracker;

import java.util.HashMap;

final public class AttributionInitListener
        implements RocketApplication.IInitWsgListener {
    /**
     * Context used by the tracker and by the referrer and preference storage.
     */
    final Application application;

    public AttributionInitListener(Application application) {
        this.application = application;
    }

    @Override
    public final void onInitDone(boolean success) {
        if (success) {
            AttrTracker.setEventMode();
            AttrTracker.init(application, UtdidHelper.getUtdid(application), 3,
                    "24000", 24000, "YOUR_ATTR_PRODUCT_KEY",
                    new AttrTracker.OnAttrListener() {

                        @Override
                        public final void onAttrSuccess(String pub, String subPub, String type) {
                            // An empty publisher, or one equal to "ucun@organic" ignoring case, is
                            // not saved; any other value overwrites the stored referrer and sets
                            // paid_pub_received to true.
                            if ((pub != null && pub.equalsIgnoreCase("ucun@organic")) ||
                                    TextUtils.isEmpty(pub)) {
                            }else {
                                ReferrerPrefs.saveReferrer(application, pub);
                                SharedPreferenceHelper.getInstance(application,
                                        SharedPreferenceHelper.SpFile.APP_PARAMS).putBoolean("paid_pub_received", true);
                            }
                            // Logs on every success callback, skipped ones included, and reads the
                            // referrer back with an empty default, so it shows whatever is stored,
                            // not only the value just received.
                            Logger.info("AttrTracker",
                                    "RocketsApplicationIniter success" + "  :   pub: " + pub +
                                            " subpub :" +
                                            subPub + " type: " + type + " channel" + " : " +
                                            ReferrerPrefs.getReferrer(application, ""));
                        }

                        @Override
                        public final void onInitFail(String msg) {

                        }
                    });
            AttrTracker.setAppsFlyerKey(application, "YOUR_APPSFLYER_DEV_KEY");
            // The device identifiers are sent as empty strings; only the app sub-version carries a
            // real value.
            HashMap<String, Object> option = new HashMap<>();
            option.put("imei", "");
            option.put("mac", "");
            option.put("static_pid", "");
            option.put("static_pub", "");
            option.put("static_subpub", "");
            option.put("app_sub_version", BuildInfo.getVersionName());
            AttrTracker.setOptionData(option);
            HashMap<String, Object> extMap = new HashMap<>();
            extMap.put("bid", BuildInfo.getBusinessId());
            extMap.put("bmode", BuildInfo.getBuildMode());
            extMap.put("btype", BuildInfo.getBuildType());
            AttrTracker.setExtMap(extMap);
            // Tracking starts only after the listener, keys, option data and ext map have been
            // set.
            AttrTracker.startTrack();
        }
        // Runs whether or not init succeeded, so a failed init does not trigger tracking later
        // through this listener.
        RocketApplication.getInstance().unregisterInitWsgListener(this);
    }

}
