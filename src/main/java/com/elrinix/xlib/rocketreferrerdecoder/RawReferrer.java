/*
 * Holds the raw referrer string while the decoder parses it.
 */
package com.elrinix.xlib.rocketreferrerdecoder;

final class RawReferrer {

  String referrer;

  public RawReferrer(String referrer) {
    this.referrer = referrer;
  }
}
