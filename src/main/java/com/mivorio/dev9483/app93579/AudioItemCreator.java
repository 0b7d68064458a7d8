/*
 * Rebuilds AudioItem objects from a Parcel through the byte-tagged constructor and creates
 * AudioItem arrays of the requested size.
 */
package com.mivorio.dev9483.app93579;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator
{
	@Override
	public final Object createFromParcel(Parcel parcel)
	{
		return new AudioItem(parcel, (byte) 0);
	}

	@Override
	public final Object[] newArray(int size)
	{
		return new AudioItem[size];
	}
}
