/*
 * Turns one-finger gestures into ImageViewTouch calls.
 */
package com.mivorio.dev9483.app93579;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * One-finger gestures of ImageViewTouch: a double tap steps the zoom, a scroll pans a zoomed image.
 */
final class GestureListener extends GestureDetector.SimpleOnGestureListener {
	final ImageViewTouch view;

	GestureListener(ImageViewTouch view) {
		this.view = view;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// The target scale comes only from the current and maximum scale; the tap position is not
		// used.
		view.zoomTo(view.computeZoomStep(view.getScale(), view.getMaxZoom()), 200f);
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// At scale 1 or below the scroll goes unconsumed. GestureDetector gives distance as
		// previous minus current position, so negating it makes the pan follow the finger. For
		// example, a finger moving 20 px right gives distanceX -20 and panBy(20, ...).
		if (view.getScale() <= 1f) return false;
		view.panBy(-distanceX, -distanceY);
		return true;
	}
}
