package com.mivorio.dev9483.app93579;

/**
 * Told of each step of a two-finger drag; true when the step was used.
 */
class DragListener {
	public boolean onDrag(DragDetector detector) {
		return false;
	}
}
