/*
 * A FrameLayout subclass with its own saved-state type for instance state.
 */
package com.mivorio.dev9483.app93579;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A panel that slides out of view (SlidingPanelHideListener hides it when the slide ends).
 */
public class SlidingPanel extends FrameLayout {
	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Holds no fields of its own; it reads only the base View state from the parcel.
	 */
	static class SavedState extends View.BaseSavedState {
		/**
		 * The platform finds CREATOR by name when it rebuilds the state from a parcel.
		 */
		public static final Parcelable.Creator CREATOR = new SlidingPanelSavedStateCreator();

		SavedState(Parcel source, byte unused) {
			super(source);
		}
	}
}
