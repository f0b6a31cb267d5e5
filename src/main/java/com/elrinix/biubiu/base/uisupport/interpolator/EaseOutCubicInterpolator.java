/*
 * Eases out on a cubic curve, (t-1)^3+1, giving 0 at 0, 0.875 at 0.5 and 1 at 1.
 */
package com.elrinix.biubiu.base.uisupport.interpolator;

import android.view.animation.Interpolator;

public final class EaseOutCubicInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        return (input -= 1.0f) * input * input + 1.0f;
    }
}
