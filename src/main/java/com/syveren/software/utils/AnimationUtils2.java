package com.syveren.software.utils;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class AnimationUtils2 {

    /**
     * A short press pulse: the view shrinks a little and springs back. The set is returned unstarted,
     * so the caller can add a listener first.
     */
    public static AnimatorSet createAnimator(View view) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.85f, 1.0f),
                ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.85f, 1.0f));
        set.setDuration(300);
        return set;
    }
}
