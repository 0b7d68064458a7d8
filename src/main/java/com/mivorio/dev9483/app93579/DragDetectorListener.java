/*
 * Forwards each drag from a DragDetector to the owning handler's GestureCallback, passing on the
 * callback's result.
 */
package com.mivorio.dev9483.app93579;

final class DragDetectorListener extends DragListener {
	final DragGestureHandler handler;

	DragDetectorListener(DragGestureHandler handler) {
		this.handler = handler;
	}

	@Override
	public final boolean onDrag( DragDetector dragDetector ) {
		GestureCallback listener = this.handler.listener;
		
		// -1 marks the factor as not yet set, so it is derived from the spans; for example, a
		// current span of 300 over a previous span of 200 gives 1.5.
		if (dragDetector.scaleFactor == -1)
		{
			dragDetector.scaleFactor = dragDetector.getCurrentSpan() / dragDetector.getPreviousSpan();
		}
		
		return listener.onGesture(dragDetector.scaleFactor, dragDetector.focusX, dragDetector.focusY);
	}
}
