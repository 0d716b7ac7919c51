/*
 * Robolectric tests that start four view animations through StartSmartAnimation.startAnimation,
 * step the main looper until a per-test predicate sees the view move, then idle past the end and
 * check that the view is back at rest. A fifth test drives the BackEaseInOut evaluator directly at
 * chosen play times.
 */
package com.veldalor.animationlib.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.ValueAnimator;
import com.veldalor.animationlib.library.back.BackEaseInOut;

import java.time.Duration;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartSmartAnimationTest {
    /** Starts the animation as the app does, a frame at a time until it has moved the view, then to its end. */
    private View animate(AnimationType type, boolean alpha, Predicate<View> moved) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        View view = new View(activity);
        activity.setContentView(view);
        StartSmartAnimation.startAnimation(view, type, 1000, 100, alpha);
        boolean hasMoved = false;
        // The loop runs at most 1000 looper tasks and stops at the first one after which the
        // predicate holds, so the assertion below fails instead of hanging if the view never
        // moves.
        for (int frame = 0; frame < 1000 && !hasMoved; frame++) {
            // Running one task at a time lets the predicate see a mid-animation frame, not only
            // the final state.
            shadowOf(Looper.getMainLooper()).runOneTask();
            hasMoved = moved.test(view);
        }
        assertTrue(hasMoved);
        // Two seconds of looper time must cover the whole animation. Only alpha, translationX,
        // rotation and scaleX are checked afterwards, so scaleY and the pivots are left to the
        // calling test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1f, view.getAlpha(), 0.001f);
        assertEquals(0f, view.getTranslationX(), 0.001f);
        assertEquals(0f, view.getRotation(), 0.001f);
        assertEquals(1f, view.getScaleX(), 0.001f);
        return view;
    }

    @Test
    public void shakeMovesTheViewSidewaysAndEndsWhereItBegan() {
        animate(AnimationType.Shake, false, view -> Math.abs(view.getTranslationX()) > 10);
    }

    @Test
    public void flashBlinksAndEndsShown() {
        animate(AnimationType.Flash, false, view -> view.getAlpha() < 0.5f);
    }

    @Test
    public void pulseFadesInGrowingAboutTheCentreAndEndsAtRest() {
        // Alpha is switched on here, and the predicate needs a single frame that is both faded
        // below 0.5 and scaled above 1.01 in Y.
        View view = animate(AnimationType.Pulse, true, v -> v.getAlpha() < 0.5f && v.getScaleY() > 1.01f);
        assertEquals(view.getWidth() / 2f, view.getPivotX(), 0.001f);
        assertEquals(view.getHeight() / 2f, view.getPivotY(), 0.001f);
    }

    @Test
    public void swingRotatesAndEndsAtRest() {
        animate(AnimationType.Swing, false, view -> Math.abs(view.getRotation()) > 5);
    }

    @Test
    public void backEaseInOutOvershootsThenRunsFromTheStartToTheEnd() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 100).setDuration(1000);
        animator.setEvaluator(new BackEaseInOut(1000));
        animator.setInterpolator(new LinearInterpolator());
        // With a linear interpolator the fraction is playTime/1000. So 150 ms is fraction 0.15,
        // where the test expects the back ease to dip below the start value 0. 500 ms is expected
        // to give the midpoint 50, and 1000 ms the end value 100.
        animator.setCurrentPlayTime(150);
        assertTrue((Float) animator.getAnimatedValue() < 0);
        animator.setCurrentPlayTime(500);
        assertEquals(50f, (Float) animator.getAnimatedValue(), 0.01f);
        animator.setCurrentPlayTime(1000);
        assertEquals(100f, (Float) animator.getAnimatedValue(), 0.01f);
        // Moving the range to 40..60 checks that the evaluator follows the animator's own start
        // and end values rather than a fixed 0..100, so at 1000 ms it must give 60.
        animator.setFloatValues(40, 60);
        animator.setCurrentPlayTime(1000);
        assertEquals(60f, (Float) animator.getAnimatedValue(), 0.01f);
    }
}
