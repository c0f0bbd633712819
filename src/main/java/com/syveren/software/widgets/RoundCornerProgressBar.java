package com.syveren.software.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Horizontal bar (max 100 by default) whose progress and secondary progress can be animated.
 */
public class RoundCornerProgressBar extends ProgressBar {

	public RoundCornerProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	/**
	 * Runs both values from their start to their end together.
	 */
	public void animateProgress(float fromProgress, float toProgress, float fromSecondary, float toSecondary) {
		AnimatorSet set = new AnimatorSet();
		set.playTogether(
				ObjectAnimator.ofInt(this, "progress", (int) fromProgress, (int) toProgress),
				ObjectAnimator.ofInt(this, "secondaryProgress", (int) fromSecondary, (int) toSecondary));
		set.setDuration(800);
		set.start();
	}
}
