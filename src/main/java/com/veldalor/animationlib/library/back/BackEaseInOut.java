package com.veldalor.animationlib.library.back;

import com.veldalor.animationlib.library.BaseEasingMethod;

/**
 * Easing equation function for a back (overshooting cubic easing: (s+1)*t^3 - s*t^2) easing in/out:
 * acceleration until halfway, then deceleration.
 *
 */
public class BackEaseInOut extends BaseEasingMethod {
    private float overshoot = 1.70158f;

    public BackEaseInOut(float duration) {
        super(duration);
    }

    public BackEaseInOut(float duration, float back) {
        this(duration);
        this.overshoot = back;
    }

    /**
     * change is added to startValue, so at currentTime = totalTime the result is
     * startValue + change. For example, start 0 and change 100 gives 50 halfway and 100 at the end.
     */
    @Override
    public Float calculate(float currentTime, float startValue, float change,
                           float totalTime) {
        float result = 0.0f;

        // Time is scaled to 0..2. The first half uses the overshooting ease-in curve and the
        // second half mirrors it as ease-out.
        float temptimeFull = currentTime / (totalTime / 2.0f);
        // the in/out variant uses a scaled overshoot
        float scaledOvershoot = (float) (overshoot * 1.525);

        // With the default overshoot, the scaled value is 1.70158 * 1.525 ≈ 2.595.
        if (temptimeFull < 1.0f) {
            result = change / 2.0f * (temptimeFull * temptimeFull * ((scaledOvershoot + 1.0f) * temptimeFull - scaledOvershoot)) + startValue;
        }
        else {
            float temptime = temptimeFull - 2.0f;
            result = change / 2.0f * (temptime * temptime * ((scaledOvershoot + 1.0f) * temptime + scaledOvershoot) + 2.0f) + startValue;
        }

        return result;
    }
}
