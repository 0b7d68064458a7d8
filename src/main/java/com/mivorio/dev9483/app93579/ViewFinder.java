/*
 * Wraps View.findViewById for callers that hold a view rather than an activity.
 */
package com.mivorio.dev9483.app93579;

import android.view.View;

final class ViewFinder {
	private ViewFinder() {
	}

	/** The view with the given id inside (or being) the given view, or null. */
	static View findView(View view, int id) {
		return view.findViewById(id);
	}
}
