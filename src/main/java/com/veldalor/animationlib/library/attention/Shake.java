package com.veldalor.animationlib.library.attention;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;
import com.veldalor.animationlib.library.BaseViewAnimator;

public class Shake extends BaseViewAnimator {
    @Override
    public void prepare(View target)
    {
        // The view moves sideways to and fro, less each time, and comes to rest where it began.
        // Alpha starts at 0 or 1 as in the swing.
        int alphaInt = mAlpha == true ? 0 : 1;
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0)
                ,ObjectAnimator.ofFloat(target, "alpha", alphaInt, 1)
        );
    }
}
