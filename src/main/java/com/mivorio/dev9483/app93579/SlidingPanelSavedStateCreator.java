/*
 * A Parcelable creator that rebuilds SlidingPanel.SavedState from a parcel and makes typed arrays
 * of it, as the framework needs when restoring state.
 */
package com.mivorio.dev9483.app93579;

import android.os.Parcel;
import android.os.Parcelable;

final class SlidingPanelSavedStateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new SlidingPanel.SavedState(parcel, (byte)0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SlidingPanel.SavedState[size];
    }
}
