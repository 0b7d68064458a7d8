/*
 * An image view that routes touches to a pinch or drag handler and to a tap gesture detector, and
 * pulls the zoom back between 1 and the maximum when a finger lifts. init picks the handler by
 * platform API level and wires it to a TouchListener. onTouchEvent feeds every event to that
 * handler, and passes it to the GestureDetector only while no pinch is in progress.
 */
package com.mivorio.dev9483.app93579;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ImageViewTouch extends ImageViewTouchBase {
    protected TouchGestureHandler touchTracker;
    protected TouchListener touchListener;
    protected GestureDetector gestureDetector;
    protected GestureListener gestureListener;

    protected int touchSlop;
    protected float baseScale;
    protected int zoomDirection;
    protected float zoomStep;
    protected boolean pointerDown;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Steps the scale up until the next step would pass maxZoom, then resets to 1.
    protected final float computeZoomStep(float scale, float maxZoom) {
        if (zoomDirection != 1) {
            zoomDirection = 1;
            return 1;
        } else if (scale + zoomStep * 2 <= maxZoom) {
            return scale + zoomStep;
        } else {
            zoomDirection = -1;
            return maxZoom;
        }
    }

    @Override
    protected final void init() {
        super.init();

        touchSlop = ViewConfiguration.getTouchSlop();
        gestureListener = new GestureListener(this);
        touchListener = new TouchListener(this);
        Context context = getContext();
        TouchGestureHandler touchHandler;
        
        // Build.VERSION.SDK holds the API level as a string, and levels below 8 fall back to the
        // drag handler.
        if (Integer.parseInt(Build.VERSION.SDK) < 8) {
            touchHandler = new DragGestureHandler(context);
        } else { 
            touchHandler = new ScaleGestureHandler(context);
        }
        touchHandler.listener = touchListener;

        touchTracker = touchHandler;

        if (Integer.parseInt(Build.VERSION.SDK) < 8) {
            gestureDetector = new GestureDetector(getContext(), gestureListener);
        } else {
            // From level 8 on, the detector is built to ignore multitouch events.
            gestureDetector = new GestureDetector(getContext(), gestureListener, null, true);
        }

        baseScale = 1f;
        zoomDirection = 1;
        // Double taps step the zoom up by a third of the maximum, then back to 1.
        zoomStep = getMaxZoom() / 3;
    }

    @Override
    protected final void onZoom(float scale) {
        super.onZoom(scale);
        // Held fixed during a pinch so the gesture scales from its starting value.
        if (!touchTracker.isInProgress()) {
            baseScale = scale;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchTracker.onTouchEvent(event);

        if (!touchTracker.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_UP:           
        case MotionEvent.ACTION_POINTER_UP:
            // Overshoot from a gesture snaps back: below 1 it zooms to 1, and above the maximum it
            // zooms to the maximum.
            if (getScale() < 1f) {
                zoomTo(1f, 50f);                
            }            
            
            if (getScale() > getMaxZoom()) {
                zoomTo(getMaxZoom(), 500f);
            }
            break;

        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
            pointerDown = false;
            break;
        }
        // Consumes every event, so none is passed back to the parent.
        return true;
    }
}
