/*
 * Blinks a view by keyframing alpha through 1, 0, 1, 0, 1, which gives two fades out and back.
 * pivotX and pivotY stay fixed at mHorizontalCenter and mVerticalCenter throughout.
 */
package com.veldalor.animationlib.library.attention;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;
import com.veldalor.animationlib.library.BaseViewAnimator;

public class Flash extends BaseViewAnimator {
    @Override
    public void prepare(View target) 
    {
    	float x=mHorizontalCenter;
    	float y=mVerticalCenter;
    	
        getAnimatorAgent().playTogether(

        		ObjectAnimator.ofFloat(target, "alpha", 1,0,1,0,1),
                ObjectAnimator.ofFloat(target, "pivotX",x,x),
                ObjectAnimator.ofFloat(target, "pivotY",y,y)
        );
    }
}
