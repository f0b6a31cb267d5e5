/*
 * Fetches the install referrer once through ReferrerManager and turns it into a ReferrerResult for
 * a single stored callback. init builds a listener, hands it to the manager and marks the
 * singleton initialized. The manager later calls onReceived with the raw string. The listener
 * reads five fixed campaign keys, then URL-decodes the utm_rockets value and adds each pair found
 * inside it. It reports the outcome through onResult or onFail.
 */
package com.elrinix.xlib.rocketreferrerdecoder;

import android.content.Context;
import android.text.TextUtils;

import com.elrinix.xlib.gpreferrerdecoder.ReferrerConfig;
import com.elrinix.xlib.gpreferrerdecoder.base.IReferrerListener;
import com.elrinix.xlib.gpreferrerdecoder.manager.ReferrerManager;

import java.net.URLDecoder;

/**
 * Queries the install referrer and decodes its parameters.
 */
public class RocketReferrerDecoder {

  private boolean initialized;
  private IRocketReferrerCallback callback;

  private RocketReferrerDecoder() {}

  /**
   * volatile lets the double-checked locking in getInstance publish a fully built instance.
   */
  private static volatile RocketReferrerDecoder instance = null;

  public static RocketReferrerDecoder getInstance() {
    if (instance == null) {
      synchronized (RocketReferrerDecoder.class) {
        if (instance == null) {
          instance = new RocketReferrerDecoder();
        }
      }
    }
    return instance;
  }

  /**
   * Runs only once, so later calls are ignored along with their callback; a null context returns
   * without marking the singleton initialized, so a later call can still succeed.
   */
  public final synchronized void init(Context context, final IRocketReferrerCallback callback) {
    if (initialized || null == context) {
      return;
    }
    this.callback = callback;
    ReferrerConfig.ReferrerConfigBuilder cb = new ReferrerConfig.ReferrerConfigBuilder(context);
    cb.referrerListener =
        new IReferrerListener() {
          @Override
          public final void onReceived(String data) {
            // Empty or null data goes to onFail. The callback is read when data arrives, and if it
            // is null the result is dropped.
            if (TextUtils.isEmpty(data)) {
              if (RocketReferrerDecoder.this.callback != null) {
                RocketReferrerDecoder.this.callback.onFail("raw referrer is empty.");
              }
            } else {
              RawReferrer rawReferrer = new RawReferrer(data);
              ReferrerResult rr = null;
              if (!TextUtils.isEmpty(rawReferrer.referrer)) {
                rr = new ReferrerResult(rawReferrer.referrer);
                //standard campaign parameters
                String utmSource = QueryParamParser
                    .getQueryParam(rawReferrer.referrer, "utm_source");
                if (!TextUtils.isEmpty(utmSource)) {
                  rr.putParam("utm_source", utmSource);
                }

                String utmMedium = QueryParamParser
                    .getQueryParam(rawReferrer.referrer, "utm_medium");
                if (!TextUtils.isEmpty(utmMedium)) {
                  rr.putParam("utm_medium", utmMedium);
                }

                String utmCampaign = QueryParamParser
                    .getQueryParam(rawReferrer.referrer, "utm_campaign");
                if (!TextUtils.isEmpty(utmCampaign)) {
                  rr.putParam("utm_campaign", utmCampaign);
                }

                String utmContent = QueryParamParser
                    .getQueryParam(rawReferrer.referrer, "utm_content");
                if (!TextUtils.isEmpty(utmContent)) {
                  rr.putParam("utm_content", utmContent);
                }

                String utemTerm = QueryParamParser
                    .getQueryParam(rawReferrer.referrer, "utem_term");
                if (!TextUtils.isEmpty(utemTerm)) {
                  rr.putParam("utem_term", utemTerm);
                }

                //rockets custom parameter
                String utmRockets = QueryParamParser
                    .getQueryParam(rawReferrer.referrer, "utm_rockets");
                // The inner & and = signs must be percent-encoded, or the outer split cuts the
                // value short; for example, %7Ba%3D1%26b%3D2%7D decodes to {a=1&b=2}.
                if (!TextUtils.isEmpty(utmRockets)) {
                  try {
                    utmRockets = URLDecoder.decode(utmRockets, "utf-8");
                    // The first and last characters are dropped whatever they are, so {a=1&b=2}
                    // yields a=1 and b=2; at least three characters are needed.
                    if (!TextUtils.isEmpty(utmRockets) && utmRockets.length() > 2) {
                      String value = utmRockets.substring(1, utmRockets.length() - 1);
                      String[] split = value.split("&");
                      if (split != null && split.length > 0) {
                        for (String kv : split) {
                          String[] kv_split = kv.split("=");
                          // Malformed pairs are skipped, and kept pairs go through putParam, so an
                          // "event" or "force_nav" here sets those fields too.
                          if (kv_split.length == 2) {
                            rr.putParam(kv_split[0], kv_split[1]);
                          }
                        }
                      }
                    }
                  } catch (Exception e) {
                    // A bad percent escape stops only the utm_rockets step; campaign parameters
                    // already added are still delivered.
                    e.printStackTrace();
                  }
                }
              }
              if (RocketReferrerDecoder.this.callback != null) {
                RocketReferrerDecoder.this.callback.onResult(rr);
              }
            }
          }
        };

    ReferrerConfig config = new ReferrerConfig();
    // Only the listener is carried over from the builder into the config given to the manager.
    config.referrerListener = cb.referrerListener;
    ReferrerManager.getMInstance().init(context, config);
    // This is set only after the manager call returns, so an exception there leaves init able to
    // run again.
    initialized = true;
  }
}
