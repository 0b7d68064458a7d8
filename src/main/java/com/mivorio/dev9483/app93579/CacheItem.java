package com.mivorio.dev9483.app93579;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One immutable cache entry: version is the saved progress, source the state, enabled the lock
 * and name the local path. Changes go through a copy made by CacheItemBuilder.
 */
public final class CacheItem implements Parcelable {
	public static final Parcelable.Creator CREATOR = new CacheItemCreator();
	private static final CacheItem EMPTY = new CacheItemBuilder().build();

	final int version;
	final CacheSource source;
	final boolean enabled;
	final String name;

	CacheItem(CacheItemBuilder builder) {
		version = builder.version;
		source = builder.source != null ? builder.source : CacheSource.NONE;
		enabled = builder.enabled;
		name = builder.name;
	}

	CacheItem(Parcel in) {
		version = in.readInt();
		source = CacheSource.valueOf(in.readString());
		enabled = in.readInt() != 0;
		name = in.readString();
	}

	/** NONE, no path, no progress, unlocked. */
	static CacheItem empty() {
		return EMPTY;
	}

	public boolean isLocked() {
		return enabled;
	}

	public CacheSource getState() {
		return source;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(version);
		out.writeString(source.name());
		out.writeInt(enabled ? 1 : 0);
		out.writeString(name);
	}
}
