package com.mivorio.dev9483.app93579;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class DisplayUtils {
	/**
	 * Returns whether the display is taller than 500 pixels; true when it cannot be measured.
	 */
	public static boolean isTallDisplay(Context context) {

		// Get the screen resolution
		DisplayMetrics displaymetrics = new DisplayMetrics();
		// With a null context nothing is measured, and the return below then reports a tall
		// display.
		if (context != null) {
			if (context instanceof Activity) {
				((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			} else {
				final Resources resources = context.getResources();
				// Missing resources give fresh metrics with zero height, which counts as not tall.
				displaymetrics = resources == null ? new DisplayMetrics() : resources.getDisplayMetrics();
			}
		}
		return context == null || displaymetrics == null || displaymetrics.heightPixels > 500;
	}
}
