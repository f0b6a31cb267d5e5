package com.elrinix.xlib.gpreferrerdecoder.base;

/**
 * Receives the raw Google Play install referrer; null or empty when it could not be read.
 */
public interface IReferrerListener {
  void onReceived(String rawReferrer);
}
