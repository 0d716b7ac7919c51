/*
 * Rocks a view about a fixed pivot through rotations of 10, -10, 6, -6, 3 and -3 degrees, then
 * back to 0, each swing smaller than the last. When mAlpha is true it fades in from 0 at the same
 * time.
 */
package com.veldalor.animationlib.library.attention;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;
import com.veldalor.animationlib.library.BaseViewAnimator;

public class Swing extends BaseViewAnimator {
    @Override
    public void prepare(View target)
    {
        float x=mHorizontalCenter;
        float y=mVerticalCenter;
        
        int alphaInt = mAlpha == true ? 0 : 1;
        getAnimatorAgent().playTogether(
        		ObjectAnimator.ofFloat(target, "rotation", 0, 10,-10,6,-6, 3, -3, 0)
	            ,ObjectAnimator.ofFloat(target, "alpha", alphaInt, 1)
	            ,ObjectAnimator.ofFloat(target, "pivotX",x,x)
	            ,ObjectAnimator.ofFloat(target, "pivotY",y,y)
        
        );
    }
}
