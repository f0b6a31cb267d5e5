/*
 * Collects decoded referrer parameters: putParam stores every non-empty pair in data and also
 * copies "event" and "force_nav" into their own fields.
 */
package com.elrinix.xlib.rocketreferrerdecoder;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class ReferrerResult {

  private String rawReferrer;

  public String event;

  private boolean forceNav;

  public Map<String, String> data;

  public ReferrerResult(String rawReferrer) {
    this.rawReferrer = rawReferrer;
    this.data = new HashMap<>();
  }

  /**
   * Pairs with an empty key or value are dropped, and a repeated key overwrites the earlier value.
   */
  public final void putParam(String key, String value) {
    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
      return;
    }
    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
      switch (key) {
        case "event":
          this.event = value;
          break;
        case "force_nav":
          // Only "true", in any letter case, gives true; any other text gives false.
          this.forceNav = Boolean.parseBoolean(value);
          break;
        default:
          break;
      }
    }
    this.data.put(key, value);
  }

  @Override
  public final String toString() {
    return "ReferrerResult{"
        + "mRawReferrer='" + rawReferrer + '\''
        + ", mEvent='" + event + '\''
        + ", mForceNav=" + forceNav
        + ", mData=" + data
        + '}';
  }
}
