/*
 * Parcelable factory that rebuilds a Playlist through its Parcel constructor and allocates
 * Playlist arrays of the requested size.
 */
package com.mivorio.dev9483.app93579;

import android.os.Parcel;
import android.os.Parcelable;

final class PlaylistCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        return new Playlist(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Playlist[size];
    }
}
