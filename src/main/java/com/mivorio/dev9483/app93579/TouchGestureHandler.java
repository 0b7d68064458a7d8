/*
 * Base for touch handlers; subclass callbacks call listener without checking it for null.
 */
package com.mivorio.dev9483.app93579;

import android.view.MotionEvent;

public abstract class TouchGestureHandler
{
	GestureCallback listener;
	
	public abstract boolean isInProgress();
	
	public abstract boolean onTouchEvent(MotionEvent event);
}
