/*
 * Eases out exponentially as 1.001(1-2^(-10t)), about 0.970 at t=0.5; t=1 returns exactly 1.
 */
package com.elrinix.biubiu.base.uisupport.interpolator;

import android.view.animation.Interpolator;

public final class EaseOutExpoInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        return (input == 1f) ? input : (float) (1.001 * (-Math.pow(2, -10 * input) + 1));
    }
}
