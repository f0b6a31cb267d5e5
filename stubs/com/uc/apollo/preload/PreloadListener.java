/*
 * Stand-in for the UC Apollo video player SDK (com.uc.apollo, not served): preload progress.
 */
package com.uc.apollo.preload;

public interface PreloadListener {
    void onInfo(String url, int what, int value);
}
