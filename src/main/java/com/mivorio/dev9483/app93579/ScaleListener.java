/*
 * Relays each scale step from ScaleGestureDetector, with its factor and focus, to the handler's
 * GestureCallback. It returns the callback's result, so a false result lets the detector keep
 * accumulating the factor.
 */
package com.mivorio.dev9483.app93579;

import android.view.ScaleGestureDetector;

final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
{
	final ScaleGestureHandler handler;
	
	ScaleListener(ScaleGestureHandler handler)
	{
		this.handler = handler;
	}
	
	@Override
	public final boolean onScale( ScaleGestureDetector scaleDetector )
	{
		GestureCallback listener = handler.listener;
		
		return listener.onGesture(scaleDetector.getScaleFactor(), scaleDetector.getFocusX(), scaleDetector.getFocusY());
	}
}
