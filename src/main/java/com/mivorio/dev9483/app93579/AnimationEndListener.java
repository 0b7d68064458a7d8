/*
 * Hides a view when an animation ends by setting it to GONE; start and repeat events are ignored.
 */
package com.mivorio.dev9483.app93579;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationEndListener implements Animation.AnimationListener
{
	/**
	 * Held weakly so the listener does not keep the view alive; a collected view makes
	 * onAnimationEnd do nothing.
	 */
	final WeakReference viewRef;
	final int endVisibility;

	public AnimationEndListener(final View view)
	{
		this.viewRef = new WeakReference(view);
		this.endVisibility = View.GONE;
	}

	@Override
	public final void onAnimationEnd(final Animation animation)
	{
		final View view = (View) this.viewRef.get();

		if (view != null)
			view.setVisibility(this.endVisibility);
	}

	@Override
	public final void onAnimationRepeat(final Animation animation)
	{
	}

	@Override
	public final void onAnimationStart(final Animation animation)
	{
	}
}
