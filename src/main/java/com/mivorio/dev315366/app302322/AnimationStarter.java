/*
 * Runnable that starts an animation on a view later. It holds the view weakly, so a pending run
 * does not keep the view alive.
 */
package com.mivorio.dev315366.app302322;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
	private final WeakReference view;
	private final Animation animation;



	public AnimationStarter(final View view, final Animation animation) {
		this.view = new WeakReference(view);
		this.animation = animation;
	}

	@Override
	public final void run() {
		final View view = (View)this.view.get();

		// Skips when the view was collected, when no animation was given, or when the view is
		// GONE.
		if (view != null && animation != null && view.getVisibility() != View.GONE) {
			view.startAnimation(animation);
		}
	}
}
