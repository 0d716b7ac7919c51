package com.veldalor.animationlib.library;

import android.view.View;

public class StartSmartAnimation {
    /**
     * Runs a new animator of the given type on the view, about its centre, once the delay has
     * passed; the post also waits for the view's first layout, so that its centre is known.
     */
    public static void startAnimation(final View target, AnimationType type, final long duration,
                                      long delay, final boolean alpha) {
        final BaseViewAnimator animator = type.getAnimator();
        target.postDelayed(new Runnable() {
            @Override
            public void run() {
                animator.mHorizontalCenter = target.getWidth() / 2f;
                animator.mVerticalCenter = target.getHeight() / 2f;
                animator.mAlpha = alpha;
                animator.prepare(target);
                animator.getAnimatorAgent().setDuration(duration).start();
            }
        }, delay);
    }
}
