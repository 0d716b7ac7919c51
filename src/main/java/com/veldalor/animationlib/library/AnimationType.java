/*
 * Maps each nameable animation to its animator class and builds a fresh animator on each request,
 * so two runs never share one animator set.
 */
package com.veldalor.animationlib.library;

import com.veldalor.animationlib.library.attention.Flash;
import com.veldalor.animationlib.library.attention.Pulse;
import com.veldalor.animationlib.library.attention.Shake;
import com.veldalor.animationlib.library.attention.Swing;

/**
 * The animations a caller can name, each tied to its animator class.
 */
public enum AnimationType {
    Shake(Shake.class),
    Flash(Flash.class),
    Pulse(Pulse.class),
    Swing(Swing.class);

    private final Class<? extends BaseViewAnimator> animatorClass;

    AnimationType(Class<? extends BaseViewAnimator> animatorClass) {
        this.animatorClass = animatorClass;
    }

    public BaseViewAnimator getAnimator() {
        try {
            // newInstance needs a public no-argument constructor; any failure to build is rethrown
            // as an Error naming the constant.
            return animatorClass.newInstance();
        } catch (Exception e) {
            throw new Error("Can not create the animator of " + name(), e);
        }
    }
}
