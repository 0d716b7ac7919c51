/*
 * Grows a view to 110% on both axes and back to 100% about a pivot held at mHorizontalCenter and
 * mVerticalCenter. When mAlpha is true it also fades in from 0; otherwise alpha stays at 1.
 */
package com.veldalor.animationlib.library.attention;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;
import com.veldalor.animationlib.library.BaseViewAnimator;

public class Pulse extends BaseViewAnimator {
    @Override
    public void prepare(View target) 
    {
    	float x=mHorizontalCenter;
    	float y=mVerticalCenter;

    	int alphaInt = mAlpha == true ? 0 : 1;

        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "scaleY", 1, 1.1f,1),
                ObjectAnimator.ofFloat(target, "scaleX", 1, 1.1f,1),
             ObjectAnimator.ofFloat(target, "alpha", alphaInt, 1),
            ObjectAnimator.ofFloat(target, "pivotX",x,x),
            ObjectAnimator.ofFloat(target, "pivotY",y,y)
        );
    }
}
