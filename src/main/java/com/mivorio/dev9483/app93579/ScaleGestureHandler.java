/*
 * Adapts Android's ScaleGestureDetector to TouchGestureHandler. Events pass straight to the
 * detector, its progress state is reported as is, and scale callbacks reach this handler's
 * listener through ScaleListener.
 */
package com.mivorio.dev9483.app93579;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

final class ScaleGestureHandler extends TouchGestureHandler
{

	private ScaleGestureDetector scaleDetector;
	
	public ScaleGestureHandler(Context context)
	{
		ScaleListener scaleListener = new ScaleListener(this);
		scaleDetector = new ScaleGestureDetector(context, scaleListener);
	}
	
	@Override
	public final boolean isInProgress()
	{
		return scaleDetector.isInProgress();
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event)
	{
		return scaleDetector.onTouchEvent(event);
	}

}
