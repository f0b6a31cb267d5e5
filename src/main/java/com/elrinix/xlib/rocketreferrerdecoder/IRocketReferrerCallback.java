/*
 * Receives a decoded install referrer result, or a reason it failed.
 */
package com.elrinix.xlib.rocketreferrerdecoder;

public interface IRocketReferrerCallback {
  void onResult(ReferrerResult referrerResult);

  void onFail(String reason);
}
