package com.mivorio.dev9483.app93579;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Runs an animation on a view via a weak reference to the view.
 */
final class ViewAnimationRunner implements Runnable
{
	/**
	 * Weak, so a queued run does not keep the view from being collected.
	 */
	private final WeakReference viewRef;
	private final Animation animation;

	/**
	 * Constructor.
	 *
	 * @param view      the view to animate; nothing is done once it is collected or gone
	 * @param animation the animation to run or null
	 */
	public ViewAnimationRunner(final View view, final Animation animation)
	{
		this.viewRef = new WeakReference(view);
		this.animation = animation;
	}

	@Override
	public final void run()
	{
		final View view = (View) viewRef.get();
		final Animation animation = this.animation;
		if (view != null && animation != null) {
			// Only GONE views are skipped; INVISIBLE ones still start the animation.
			if (view.getVisibility() != View.GONE) {
				view.startAnimation(animation);
			}
		}
	}
}
