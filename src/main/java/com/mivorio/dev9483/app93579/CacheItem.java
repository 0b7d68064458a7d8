/*
 * Holds one cache entry's progress, state, lock flag and local path in final fields, filled either
 * from a CacheItemBuilder or from a Parcel. writeToParcel and the Parcel constructor must keep the
 * same field order: progress, state name, lock as 0 or 1, then path.
 */
package com.mivorio.dev9483.app93579;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One immutable cache entry: the saved progress, the state, the lock and the local path. Changes
 * go through a copy made by CacheItemBuilder.
 */
public final class CacheItem implements Parcelable {
	public static final Parcelable.Creator CREATOR = new CacheItemCreator();
	private static final CacheItem EMPTY = new CacheItemBuilder().build();

	final int progress;
	final CacheSource state;
	final boolean locked;
	final String path;

	CacheItem(CacheItemBuilder builder) {
		progress = builder.progress;
		// A builder with no state yields NONE, so state is never null and writeToParcel can safely
		// call name() on it.
		state = builder.state != null ? builder.state : CacheSource.NONE;
		locked = builder.locked;
		path = builder.path;
	}

	CacheItem(Parcel in) {
		progress = in.readInt();
		state = CacheSource.valueOf(in.readString());
		locked = in.readInt() != 0;
		path = in.readString();
	}

	/** NONE, no path, no progress, unlocked. */
	static CacheItem empty() {
		return EMPTY;
	}

	public boolean isLocked() {
		return locked;
	}

	public CacheSource getState() {
		return state;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(progress);
		out.writeString(state.name());
		out.writeInt(locked ? 1 : 0);
		out.writeString(path);
	}
}
