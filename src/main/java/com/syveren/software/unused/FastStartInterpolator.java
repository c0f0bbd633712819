package com.syveren.software.unused;

import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Interpolater (AccelerateDecelerateInterpolator) that completes in half
 * of the animation's duration.
 */
class FastStartInterpolator extends AccelerateDecelerateInterpolator{
    @Override
    public float getInterpolation(float input) {
        // Input is doubled and capped at 1. 0.25 is evaluated as 0.5, and any input from 0.5 on
        // yields the final value.
        return super.getInterpolation(Math.min(1.0F, 2.0F * input));
    }
}
