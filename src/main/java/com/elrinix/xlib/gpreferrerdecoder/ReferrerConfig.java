package com.elrinix.xlib.gpreferrerdecoder;

import android.content.Context;

import com.elrinix.xlib.gpreferrerdecoder.base.IReferrerListener;

/**
 * Settings of one install referrer query: who gets the raw referrer.
 */
public class ReferrerConfig {

  public IReferrerListener referrerListener;

  public ReferrerConfig() {}

  public static class ReferrerConfigBuilder {

    final Context context;
    public IReferrerListener referrerListener;

    public ReferrerConfigBuilder(Context context) {
      this.context = context;
    }
  }
}
