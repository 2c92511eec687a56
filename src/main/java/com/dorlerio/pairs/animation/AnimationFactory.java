package com.dorlerio.pairs.animation;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ViewAnimator;

/**
 * Card flips: the face shown shrinks to an edge, the animator switches to its other child, and
 * that child grows back, each half taking half of the duration.
 */
public class AnimationFactory {

	public enum FlipDirection {
		LEFT_RIGHT
	}

	/**
	 * Turns the animator to its next child; the listener, which may be null, hears when the
	 * second half ends. A duration of 0 still runs both halves and tells the listener.
	 */
	public static void flipTransition(final ViewAnimator viewAnimator, FlipDirection direction, final long duration,
			final Animation.AnimationListener listener) {
		final Animation shrink = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		shrink.setDuration(duration / 2);
		shrink.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				viewAnimator.showNext();
				Animation grow = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				grow.setDuration(duration - duration / 2);
				grow.setAnimationListener(listener);
				viewAnimator.getCurrentView().startAnimation(grow);
			}
		});
		viewAnimator.getCurrentView().startAnimation(shrink);
	}
}
