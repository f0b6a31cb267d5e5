package com.elrinix.xlib.gpreferrerdecoder.manager;

import android.content.Context;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.elrinix.xlib.gpreferrerdecoder.ReferrerConfig;

/**
 * Reads the install referrer from Google Play through the Install Referrer library and hands it to
 * the config's listener once. A failed setup hands null; a lost connection is retried up to three
 * times before null is handed.
 */
public class ReferrerManager {

  private static final int MAX_RETRIES = 3;

  private static volatile ReferrerManager mInstance = null;

  private InstallReferrerClient referrerClient;
  private ReferrerConfig config;
  private Context context;
  private int retries;
  private boolean delivered;

  private ReferrerManager() {}

  public static ReferrerManager getMInstance() {
    if (mInstance == null) {
      synchronized (ReferrerManager.class) {
        if (mInstance == null) {
          mInstance = new ReferrerManager();
        }
      }
    }
    return mInstance;
  }

  public final synchronized void init(Context context, ReferrerConfig config) {
    if (context == null || config == null) {
      return;
    }
    this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    this.config = config;
    this.retries = 0;
    this.delivered = false;
    connect();
  }

  private void connect() {
    try {
      referrerClient = InstallReferrerClient.newBuilder(context).build();
      referrerClient.startConnection(new InstallReferrerStateListener() {
        @Override
        public void onInstallReferrerSetupFinished(int responseCode) {
          String referrer = null;
          if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
            try {
              ReferrerDetails details = referrerClient.getInstallReferrer();
              referrer = details == null ? null : details.getInstallReferrer();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          endConnection();
          deliver(referrer);
        }

        @Override
        public void onInstallReferrerServiceDisconnected() {
          synchronized (ReferrerManager.this) {
            if (delivered) {
              return;
            }
            if (retries < MAX_RETRIES) {
              retries++;
              connect();
              return;
            }
          }
          deliver(null);
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
      deliver(null);
    }
  }

  private void endConnection() {
    try {
      if (referrerClient != null) {
        referrerClient.endConnection();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void deliver(String referrer) {
    synchronized (this) {
      if (delivered) {
        return;
      }
      delivered = true;
    }
    if (config != null && config.referrerListener != null) {
      config.referrerListener.onReceived(referrer);
    }
  }
}
