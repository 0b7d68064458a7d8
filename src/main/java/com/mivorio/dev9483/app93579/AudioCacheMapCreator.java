/*
 * Rebuilds AudioCacheMap objects from a Parcel through the byte-tagged constructor and creates
 * typed arrays of the requested size.
 */
package com.mivorio.dev9483.app93579;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        return new AudioCacheMap[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new AudioCacheMap(parcel, (byte) 0);
    }
}
