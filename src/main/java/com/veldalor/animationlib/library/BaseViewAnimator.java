package com.veldalor.animationlib.library;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;

/**
 * prepare fills the animator set with the view's animators; they may pin the pivot at the view's
 * centre and, when mAlpha is set, fade the view in from 0.
 */
public abstract class BaseViewAnimator {
    private final AnimatorSet mAnimatorSet = new AnimatorSet();
    protected float mHorizontalCenter;
    protected float mVerticalCenter;
    protected boolean mAlpha;

    public abstract void prepare(View target);

    public AnimatorSet getAnimatorAgent() {
        return mAnimatorSet;
    }
}
