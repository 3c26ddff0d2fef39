package com.sysaren.linkme.app.service.ui;

import android.view.animation.LinearInterpolator;

/**
 * Overshoots the end value and settles back; factor sets the tension.
 */
public class OverShootInterpolator extends LinearInterpolator {
    private float factor;

    public OverShootInterpolator() {
        this.factor = 2.0f;
    }

    public OverShootInterpolator(float factor) {
        this.factor = factor;
    }

    @Override
    public float getInterpolation(float input) {
        // With factor 2, input 0.5 gives x=-0.5 and 0.25*0.5+1 = 1.125. That is above 1 before it
        // settles at 1.
        float x = input - 1;
        return x * x * ((factor + 1) * x + factor) + 1;
    }
}
