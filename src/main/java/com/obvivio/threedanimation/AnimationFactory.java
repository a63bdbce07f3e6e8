package com.obvivio.threedanimation;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewAnimator;

public class AnimationFactory {
	private static final long DURATION = 300;

	public enum FlipDirection {
		LEFT_RIGHT, RIGHT_LEFT
	}

	/**
	 * Shows the animator's other child: RIGHT_LEFT slides the next child in from the right,
	 * LEFT_RIGHT the previous one in from the left.
	 */
	public static void flipTransition(ViewAnimator viewAnimator, FlipDirection direction) {
		float from = direction == FlipDirection.RIGHT_LEFT ? 1f : -1f;
		Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, from,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f);
		Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, -from, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f);
		in.setDuration(DURATION);
		out.setDuration(DURATION);
		viewAnimator.setInAnimation(in);
		viewAnimator.setOutAnimation(out);
		if (direction == FlipDirection.RIGHT_LEFT) {
			viewAnimator.showNext();
		} else {
			viewAnimator.showPrevious();
		}
	}
}
