/*
 * Keeps entries in insertion order and moves them in two ways. In the loader's and saver's intents
 * it travels as a Parcelable: a count, then the key and item of each entry. In the index file it
 * travels as fixed-order records through writeTo and the DataInputStream constructor. Updates
 * never edit an item in place: they copy it into a CacheItemBuilder, change one or two fields and
 * put the rebuilt item back. Reads of unknown ids go through getItem, which falls back to
 * CacheItem.empty() instead of returning null.
 */
package com.mivorio.dev9483.app93579;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cache index: id (the remote uri) to CacheItem. Synchronized, since the screens' cache tasks
 * change it off the main thread. One listener slot; setState and setItemState report to it, and
 * setState on an unknown id creates the entry.
 */
public final class AudioCacheMap implements AudioCache, Parcelable {
	public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();
	static final AudioCacheMap EMPTY = new AudioCacheMap();

	private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
	/**
	 * volatile, so a listener set on one thread is seen by stateChanged on another thread without
	 * taking the lock.
	 */
	private volatile CacheListener listener;

	public AudioCacheMap() {
	}

	/**
	 * Reads what writeToParcel writes, in the same order. A count of 0 or less gives an empty map.
	 */
	AudioCacheMap(Parcel in, byte unused) {
		for (int count = in.readInt(); count > 0; count--) {
			items.put(in.readString(), new CacheItem(in));
		}
	}

	/** Reads the index written by writeTo. */
	AudioCacheMap(DataInputStream in) throws IOException {
		// The field order must match writeTo exactly: progress, state name, locked, path. An
		// unknown state name makes valueOf throw IllegalArgumentException, which is not an
		// IOException.
		for (int count = in.readInt(); count > 0; count--) {
			String id = in.readUTF();
			CacheItemBuilder builder = new CacheItemBuilder();
			builder.progress = in.readInt();
			builder.state = CacheSource.valueOf(in.readUTF());
			builder.locked = in.readBoolean();
			builder.path = in.readUTF();
			items.put(id, builder.build());
		}
	}

	/**
	 * Synchronized, so the count written first matches the entries that follow. writeUTF throws on
	 * a null key or path.
	 */
	synchronized void writeTo(DataOutputStream out) throws IOException {
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			out.writeUTF(entry.getKey());
			out.writeInt(item.progress);
			out.writeUTF(item.state.name());
			out.writeBoolean(item.locked);
			out.writeUTF(item.path);
		}
	}

	@Override
	public void addListener(CacheListener listener) {
		this.listener = listener;
	}

	/** The app's folder on external storage (the storage that CachePrefs.isStorageAvailable checks). */
	@Override
	public String getCacheDirPath() {
		return Environment.getExternalStorageDirectory() + "/Android/data/com.mivorio.dev9483.app93579/cache";
	}

	@Override
	public String getError(String id) {
		return "";
	}

	@Override
	public String getPath(String id) {
		// getItem never returns null, so an unknown id gives the empty item's path instead of
		// throwing.
		return getItem(id).path;
	}

	@Override
	public CacheSource getState(String id) {
		return getItem(id).state;
	}

	/** The local file for an id: the uri's file name, prefixed with the uri's hash. */
	@Override
	public String getCacheFilePath(String id) {
		// For example, an id whose last segment is ep1.mp3 maps to the id's hex hash, an
		// underscore and ep1.mp3 inside the cache dir, so files with the same name from different
		// uris stay apart.
		return new File(getCacheDirPath(), Integer.toHexString(id.hashCode()) + "_" + Uri.parse(id).getLastPathSegment()).getPath();
	}

	@Override
	public synchronized boolean isCached(String id) {
		return items.containsKey(id);
	}

	@Override
	public boolean isLoading(String id) {
		CacheSource state = getState(id);
		return state == CacheSource.QUEUED || state == CacheSource.DOWNLOADING;
	}

	@Override
	public void setItemState(String id, int progress, CacheSource state) {
		synchronized (this) {
			CacheItem item = items.get(id);
			// Unlike setPath, setLocked and setProgress, this adds an unknown id, with builder
			// defaults for the fields not set here.
			CacheItemBuilder builder = item != null ? new CacheItemBuilder(item) : new CacheItemBuilder();
			builder.progress = progress;
			builder.state = state;
			items.put(id, builder.build());
		}
		// Called after leaving the synchronized block, so the listener runs without holding the
		// map's lock.
		stateChanged(id, state);
	}

	@Override
	public void setState(String id, CacheSource state) {
		synchronized (this) {
			CacheItem item = items.get(id);
			CacheItemBuilder builder = item != null ? new CacheItemBuilder(item) : new CacheItemBuilder();
			builder.state = state;
			items.put(id, builder.build());
		}
		stateChanged(id, state);
	}

	/**
	 * Unknown ids are ignored here; only setState and setItemState create entries.
	 */
	@Override
	public synchronized void setPath(String id, String path) {
		CacheItem item = items.get(id);
		if (item != null) {
			CacheItemBuilder builder = new CacheItemBuilder(item);
			builder.path = path;
			items.put(id, builder.build());
		}
	}

	@Override
	public synchronized void setLocked(String id, boolean locked) {
		CacheItem item = items.get(id);
		if (item != null) {
			CacheItemBuilder builder = new CacheItemBuilder(item);
			builder.locked = locked;
			items.put(id, builder.build());
		}
	}

	@Override
	public synchronized void setProgress(String id, int progress) {
		CacheItem item = items.get(id);
		if (item != null) {
			CacheItemBuilder builder = new CacheItemBuilder(item);
			builder.progress = progress;
			items.put(id, builder.build());
		}
	}

	@Override
	public synchronized CacheItem getItem(String id) {
		CacheItem item = items.get(id);
		return item != null ? item : CacheItem.empty();
	}

	/**
	 * Reads the volatile once, so a concurrent addListener cannot change it between the check and
	 * the call.
	 */
	private void stateChanged(String id, CacheSource state) {
		CacheListener current = listener;
		if (current != null) {
			current.onStateChanged(id, state);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel out, int flags) {
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			out.writeString(entry.getKey());
			entry.getValue().writeToParcel(out, flags);
		}
	}
}
