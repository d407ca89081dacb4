/*
 * Starts an endless rotation of a view about its centre, replacing any animation already running
 * on that view.
 */
package com.branobex.edmmusic.ncs.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;

public class AnimationCompat {
    private static final long TURN_MILLIS = 20000;

    /**
     * Turns the view about its centre without end, one turn at a time from startDegrees.
     */
    public static void updateAnimation(View view, Interpolator interpolator, float startDegrees) {
        RotateAnimation rotate = new RotateAnimation(startDegrees, startDegrees + 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // One full turn takes 20000 ms, three turns a minute; each repeat runs from startDegrees
        // to startDegrees + 360, which ends where it began, so the loop shows no jump.
        rotate.setDuration(TURN_MILLIS);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(interpolator);
        view.startAnimation(rotate);
    }
}
