/*
 * Keeps the figures of a two-finger gesture between events. track compares each new event with
 * lastEvent and stores span, midpoint, summed pressure and elapsed time for the listener to read.
 * reset recycles the kept event and clears both flags. track reads pointers 0 and 1 of both
 * events, so lastEvent must be set and both events must hold two pointers.
 */
package com.mivorio.dev9483.app93579;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * State of a two-finger drag for devices without ScaleGestureDetector (API < 8); DragGestureHandler
 * drives it and tells the callback.
 */
final class DragDetector {
	final Context context;
	final DragListener callback;
	final float edgeMargin;
	float maxX;
	float maxY;
	boolean inProgress;
	boolean pointerTracking;
	float focusX;
	float focusY;
	/** The fingers' pressure now and at lastEvent: a drop below 2/3 means a finger is lifting. */
	float currentPressure;
	float previousPressure;
	/** currentSpan / previousSpan, or -1 until worked out. */
	float scaleFactor = -1;
	MotionEvent lastEvent;
	long timeDelta;
	private float currentSpan;
	private float previousSpan;

	DragDetector(Context context, DragListener callback) {
		this.context = context;
		this.callback = callback;
		edgeMargin = ViewConfiguration.get(context).getScaledEdgeSlop();
	}

	void reset() {
		if (lastEvent != null) {
			// A recycled event goes back to the MotionEvent pool and must not be read again, which
			// is why the reference is cleared.
			lastEvent.recycle();
			lastEvent = null;
		}
		inProgress = false;
		pointerTracking = false;
	}

	/** Compares the event with lastEvent: spans, focus, pressures and time. */
	void track(MotionEvent event) {
		MotionEvent last = lastEvent;
		previousSpan = span(last);
		currentSpan = span(event);
		focusX = (event.getX(0) + event.getX(1)) / 2;
		focusY = (event.getY(0) + event.getY(1)) / 2;
		// Set back to -1 so a ratio from the previous event pair is not reused.
		scaleFactor = -1;
		currentPressure = event.getPressure(0) + event.getPressure(1);
		previousPressure = last.getPressure(0) + last.getPressure(1);
		timeDelta = event.getEventTime() - last.getEventTime();
	}

	private static float span(MotionEvent event) {
		return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
	}

	static float getSecondRawX(MotionEvent event) {
		// Raw coordinates are given only for pointer 0, so pointer 1's screen x adds pointer 0's
		// view-to-screen offset. For example, getX 10, getRawX 110 and getX(1) 50 give 150.
		return event.getX(1) + event.getRawX() - event.getX();
	}

	static float getSecondRawY(MotionEvent event) {
		return event.getY(1) + event.getRawY() - event.getY();
	}

	float getCurrentSpan() {
		return currentSpan;
	}

	float getPreviousSpan() {
		return previousSpan;
	}
}
