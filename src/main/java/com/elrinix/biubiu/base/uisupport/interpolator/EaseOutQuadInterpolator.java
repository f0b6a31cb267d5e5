/*
 * Eases out quadratically as t(2-t), giving 0.75 at t=0.5 and 1 at t=1.
 */
package com.elrinix.biubiu.base.uisupport.interpolator;

import android.view.animation.Interpolator;

public final class EaseOutQuadInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        return -input * (input - 2);
    }
}
