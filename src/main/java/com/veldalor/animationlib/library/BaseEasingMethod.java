package com.veldalor.animationlib.library;

import com.nineoldandroids.animation.TypeEvaluator;

/**
 * An easing equation as an evaluator: at each fraction of the duration it gives calculate the
 * time elapsed, the start value, the change (end less start) and the duration.
 */
public abstract class BaseEasingMethod implements TypeEvaluator<Number> {
    protected float mDuration;

    public BaseEasingMethod(float duration) {
        mDuration = duration;
    }

    public abstract Float calculate(float currentTime, float startValue, float change, float totalTime);

    @Override
    public final Float evaluate(float fraction, Number startValue, Number endValue) {
        float start = startValue.floatValue();
        return calculate(mDuration * fraction, start, endValue.floatValue() - start, mDuration);
    }
}
