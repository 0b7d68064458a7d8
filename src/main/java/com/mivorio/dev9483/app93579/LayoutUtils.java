/*
 * Banner layout helpers; canSlide checks only whether the activity is finishing.
 */
package com.mivorio.dev9483.app93579;

import android.app.Activity;

final class LayoutUtils {
	private LayoutUtils() {
	}

	/** A banner may slide away only while its activity is still showing. */
	static boolean canSlide(Activity activity) {
		return !activity.isFinishing();
	}
}
