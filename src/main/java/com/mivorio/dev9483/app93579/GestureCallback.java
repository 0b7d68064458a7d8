package com.mivorio.dev9483.app93579;

/**
 * Shared by scale and two-finger drag gestures. A drag reports a focus of -1 while both fingers
 * sit in the screen margin.
 */
public interface GestureCallback
{
	/**
	 * Called when a gesture has been detected.
	 * 
	 * @param zoom
	 *            the scale factor of the gesture.
	 * @param focusX
	 *            the x axis coordinate of the gesture's focus point, or -1.0f
	 *            if there is no focus point.
	 * @param focusY
	 *            the y axis coordinate of the gesture's focus point, or -1.0f
	 *            if there is no focus point.
	 * @return {@code true} if the gesture has been handled.
	 */
	boolean onGesture(float zoom, float focusX, float focusY);
}
