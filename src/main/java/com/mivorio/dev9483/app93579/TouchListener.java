/*
 * Maps the zoom factor of a two-finger gesture onto an absolute zoom of the view.
 */
package com.mivorio.dev9483.app93579;

/**
 * Two-finger gestures of ImageViewTouch: zooms to the scale the gesture started from times its
 * factor, about its focus (the view's centre when it has none).
 */
final class TouchListener implements GestureCallback {
	final ImageViewTouch view;

	TouchListener(ImageViewTouch view) {
		this.view = view;
	}

	@Override
	public boolean onGesture(float zoom, float focusX, float focusY) {
		// -1 marks a gesture without a focus point; an 800 by 600 view then zooms about (400,
		// 300).
		if (focusX == -1f) {
			focusX = view.getWidth() / 2f;
			focusY = view.getHeight() / 2f;
		}
		// Uses baseScale rather than the current scale, so the factor is never applied on top of
		// itself.
		view.zoomTo(view.baseScale * zoom, focusX, focusY);
		// Not handled, so the factor keeps counting from the start of the gesture.
		return false;
	}
}
