/*
 * Intermediate abstract player layer whose release simply delegates to AbsPlayer's notification
 * and listener cleanup.
 */
package com.elrinix.biubiu.base.video.player;

import android.content.Context;

abstract class AbsNativePlayer extends AbsPlayer {

    public AbsNativePlayer(Context context) {
        super(context);
    }

    @Override
    public void release() {
        super.release();
    }
}
