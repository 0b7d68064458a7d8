/*
 * Turns raw MotionEvents into two-finger drag reports by driving a DragDetector's state, and the
 * detector's DragDetectorListener passes those reports to this handler's listener. While no drag
 * is in progress, a second pointer going down checks both pointers' raw screen positions against
 * bounds inset by a margin. With both pointers inside, the drag starts at once; otherwise the
 * detector enters pointer tracking, with the focus on the pointer that is inside, or -1 when
 * neither is. Once a drag is in progress, moves are tracked and may be reported, and a cancel or a
 * pointer going up hands off to detector.reset().
 */
package com.mivorio.dev9483.app93579;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

final class DragGestureHandler extends TouchGestureHandler
{
	private DragDetector dragDetector;
	
	public DragGestureHandler(Context context)
	{
		// The listener gets this handler, so its reports reach whatever listener is set on this
		// handler.
		DragDetectorListener dragListener = new DragDetectorListener(this);
		dragDetector = new DragDetector(context, dragListener);
	}
	
	@Override
	public final boolean isInProgress()
	{
		return this.dragDetector.inProgress;
	}
	
	@Override
	public final boolean onTouchEvent(MotionEvent event)
	{
		DragDetector detector = this.dragDetector;
		
		final int action = event.getAction();
		
		if(!detector.inProgress)
		{
			switch(action)
			{
			case MotionEvent.ACTION_POINTER_DOWN:
			// getAction keeps the pointer index in its upper bits, so a second finger at index 0
			// or 1 needs both labels; index 2 or higher matches neither.
			case (MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)):
				final int pointerCount = event.getPointerCount();
				
				if(pointerCount >= 2)
				{
					DisplayMetrics displayMetrics = detector.context.getResources().getDisplayMetrics();
					// The bounds are the screen size less the margin: a width of 1080 and a margin
					// of 40 give a maxX of 1040, so a raw x of 30 or 1050 counts as outside.
					detector.maxX = displayMetrics.widthPixels - detector.edgeMargin;
					detector.maxY = displayMetrics.heightPixels - detector.edgeMargin;
					
					detector.reset();
					
					// A copy is kept because the passed event may be reused once dispatch returns.
					MotionEvent copy = MotionEvent.obtain(event);
					detector.lastEvent = copy;
					detector.timeDelta = 0;
					
					detector.track(event);
					
					final float marginX = detector.edgeMargin;
					final float marginY = detector.edgeMargin;
					final float maxX = detector.maxX;
					final float maxY = detector.maxY;
					
					final float event0RawX = event.getRawX();
					final float event0RawY = event.getRawY();

					// getRawX only reports pointer 0, so the second pointer's raw position comes
					// from DragDetector.
					final float event1RawX = DragDetector.getSecondRawX(event);
					final float event1RawY = DragDetector.getSecondRawY(event);

					final boolean event0OutSideX = (event0RawX < marginX) || (event0RawX > maxX);
					final boolean event0OutSideY = (event0RawY < marginY) || (event0RawY > maxY);

					final boolean event1OutSideX = (event1RawX < marginX) || (event1RawX > maxX);
					final boolean event1OutSideY = (event1RawY < marginY) || (event1RawY > maxY);
					
					final boolean event0OutSide = event0OutSideX || event0OutSideY;
					final boolean event1OutSide = event1OutSideX || event1OutSideY;
					
					// When both pointers are near an edge, a -1 focus tells the callback there is
					// no focus point, and tracking waits for a later move.
					if(event0OutSide && event1OutSide)
					{
						detector.focusX = -1;
						detector.focusY = -1;
						detector.pointerTracking = true;
					}
					else
					{
						if(event0OutSide)
						{
							// The focus uses view coordinates from getX, while the edge test used
							// raw screen coordinates.
							detector.focusX = event.getX(1);
							detector.focusY = event.getY(1);
							detector.pointerTracking = true;
						}
						else if(event1OutSide)
						{
							detector.focusX = event.getX(0);
							detector.focusY = event.getY(0);
							detector.pointerTracking = true;
						}
						else
						{
							detector.inProgress = true;
						}
					}
				}
				
				break;
			case MotionEvent.ACTION_MOVE:
				// Moves only matter while tracking; the edge test is repeated so the drag starts
				// as soon as both pointers are inside the bounds.
				if(detector.pointerTracking)
				{
					final float marginX = detector.edgeMargin;
					final float marginY = detector.edgeMargin;
					final float maxX = detector.maxX;
					final float maxY = detector.maxY;
					
					final float event0RawX = event.getRawX();
					final float event0RawY = event.getRawY();

					final float event1RawX = DragDetector.getSecondRawX(event);
					final float event1RawY = DragDetector.getSecondRawY(event);

					final boolean event0OutSideX = (event0RawX < marginX) || (event0RawX > maxX);
					final boolean event0OutSideY = (event0RawY < marginY) || (event0RawY > maxY);

					final boolean event1OutSideX = (event1RawX < marginX) || (event1RawX > maxX);
					final boolean event1OutSideY = (event1RawY < marginY) || (event1RawY > maxY);
					
					final boolean event0OutSide = event0OutSideX || event0OutSideY;
					final boolean event1OutSide = event1OutSideX || event1OutSideY;
					
					if(event0OutSide && event1OutSide)
					{
						detector.focusX = -1;
						detector.focusY = -1;
					}
					else
					{
						if(event0OutSide)
						{
							detector.focusX = event.getX(1);
							detector.focusY = event.getY(1);
						}
						else if(event1OutSide)
						{
							detector.focusX = event.getX(0);
							detector.focusY = event.getY(0);
						}
						else
						{
							detector.pointerTracking = false;
							detector.inProgress = true;
						}
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
			case (MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)):
				if(detector.pointerTracking)
				{
					// The lifted pointer's index comes from the action bits, and the focus moves
					// to the other of the first two pointers.
					if((action & MotionEvent.ACTION_POINTER_INDEX_MASK)
						>> MotionEvent.ACTION_POINTER_INDEX_SHIFT == 0)
					{
						final int otherPointerIndex = 1;
						detector.focusX = event.getX(otherPointerIndex);
						detector.focusY = event.getY(otherPointerIndex);
					}
					else
					{
						final int otherPointerIndex = 0;
						detector.focusX = event.getX(otherPointerIndex);
						detector.focusY = event.getY(otherPointerIndex);
					}
				}
				
				break;
			// Any other action, ACTION_DOWN and ACTION_UP included, changes nothing before a drag
			// starts.
			default:
			}
		}
		else
		{
			MotionEvent currentEvent = event;
			
			switch (action)
			{
			case MotionEvent.ACTION_MOVE:
			{
				// Tracking comes first so the ratio and onDrag see this move. The && stops short:
				// with a ratio of 0.5 / 1.0 the callback is not called, and when it returns false,
				// lastEvent keeps the earlier copy.
				detector.track(currentEvent);
				
				// report the drag only once the ratio passes the threshold
				if((detector.currentPressure / detector.previousPressure) > 0.67f &&
					detector.callback.onDrag(detector))
				{
					// keep the event at which the drag was reported
					detector.lastEvent.recycle();
					
					// The old copy is recycled before it is replaced, so only one owned copy is
					// held at a time.
					MotionEvent copy = MotionEvent.obtain(currentEvent);
					detector.lastEvent = copy;
					
				}

				break;
			}
			
			case MotionEvent.ACTION_CANCEL:
			{
				detector.reset();
				
				break;
			}
			case MotionEvent.ACTION_POINTER_UP:
			case (MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)):
			{
				detector.track(currentEvent);

				//Track the last point on exit
				
				if((action & MotionEvent.ACTION_POINTER_INDEX_MASK)
						>> MotionEvent.ACTION_POINTER_INDEX_SHIFT == 0)
				{
					final int otherPointerIndex = 1;
					detector.focusX = event.getX(otherPointerIndex);
					detector.focusY = event.getY(otherPointerIndex);
				}
				else
				{
					final int otherPointerIndex = 0;
					detector.focusX = event.getX(otherPointerIndex);
					detector.focusY = event.getY(otherPointerIndex);
				}
				
				detector.reset();

				break;
			}
			}
		}

		// Every event is reported as handled, ignored ones included.
		return true;
	}
}
