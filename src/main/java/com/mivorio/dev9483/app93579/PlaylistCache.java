/*
 * Loads and saves one Playlist as a JSON file shaped {timestamp, playlist: {fields, items: [...]}}
 * in the app's private storage. Progress is tracked in a CacheState that another thread may read
 * or set to CANCELLED. load replaces the held playlist and timestamp only after a complete parse,
 * and save stamps the current time and writes the held playlist.
 */
package com.mivorio.dev9483.app93579;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A playlist saved as JSON in the app's private files (RadioNNN_playlist.json), with the time it
 * was saved ({@link #timestamp}, for the managers' maximum age).
 */
final class PlaylistCache {
	/**
	 * Volatile so that a CANCELLED set on another thread is seen by the read loop in load.
	 */
	volatile CacheState state = CacheState.PENDING;
	/**
	 * Milliseconds since the epoch, set by save and restored by load.
	 */
	long timestamp;
	private Playlist playlist;

	PlaylistCache() {
	}

	PlaylistCache(Playlist playlist) {
		this.playlist = playlist;
	}

	boolean isPending() {
		return state == CacheState.PENDING;
	}

	boolean isRunning() {
		return state == CacheState.RUNNING;
	}

	boolean isCancelled() {
		return state == CacheState.CANCELLED;
	}

	boolean hasError() {
		return state == CacheState.FAILED;
	}

	/** The loaded (or given) playlist. */
	Playlist getPlaylist(Context context) {
		return playlist;
	}

	/** Throws FileNotFoundException when there is no such file. */
	void load(Context context, String filename) throws IOException {
		state = CacheState.RUNNING;
		InputStream in = context.openFileInput(filename);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Cancellation is checked after each 8 KB read, which can end the loop early.
			for (int n = in.read(buffer); n >= 0 && !isCancelled(); n = in.read(buffer)) {
				bytes.write(buffer, 0, n);
			}
			if (isCancelled()) {
				// A cancelled load returns with the old playlist and timestamp untouched and the
				// state left as CANCELLED.
				return;
			}
			JSONObject json = new JSONObject(bytes.toString("UTF-8"));
			timestamp = json.getLong("timestamp");
			playlist = fromJson(json.getJSONObject("playlist"));
			state = CacheState.DONE;
		} catch (JSONException e) {
			// A missing key or a wrong type throws JSONException, which marks FAILED and is
			// rethrown as IOException; an unknown enum name throws IllegalArgumentException, which
			// is not caught here.
			state = CacheState.FAILED;
			throw new IOException(e);
		} finally {
			in.close();
		}
	}

	void save(Context context, String filename) throws IOException {
		state = CacheState.RUNNING;
		try {
			JSONObject json = new JSONObject();
			// The stored timestamp is the save time, not the playlist's lastModified.
			timestamp = System.currentTimeMillis();
			json.put("timestamp", timestamp);
			json.put("playlist", toJson(playlist));
			// MODE_PRIVATE replaces any earlier file with the same name.
			OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
			try {
				out.write(json.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
			state = CacheState.DONE;
		} catch (JSONException e) {
			state = CacheState.FAILED;
			throw new IOException(e);
		} catch (IOException e) {
			state = CacheState.FAILED;
			throw e;
		}
	}

	private static JSONObject toJson(Playlist p) throws JSONException {
		JSONObject json = new JSONObject();
		// playerState is not written, so a loaded playlist keeps Playlist's default of Stopped.
		json.put("id", p.id).put("name", p.name).put("description", p.description)
				.put("imageUrl", p.imageUrl).put("lastModified", p.lastModified).put("type", p.type)
				.put("sortOrder", p.sortOrder).put("ownerClassName", p.ownerClassName)
				.put("expandMode", p.expandMode.name()).put("playlistMode", p.playlistMode.name())
				.put("repeatMode", p.repeatMode.name()).put("currentIndex", p.currentIndex);
		JSONArray items = new JSONArray();
		for (AudioItem item : p.items) {
			// Writes one object per track, using the same keys that fromJson reads back.
			items.put(new JSONObject().put("id", item.id).put("uri", item.uri).put("title", item.title)
					.put("sourceType", item.sourceType.name()).put("artist", item.artist)
					.put("album", item.album).put("artworkUrl", item.artworkUrl)
					.put("duration", item.duration).put("description", item.description)
					.put("year", item.year).put("sourceUrl", item.sourceUrl));
		}
		return json.put("items", items);
	}

	private static Playlist fromJson(JSONObject json) throws JSONException {
		Playlist p = new Playlist();
		p.id = json.getString("id");
		p.name = json.getString("name");
		p.description = json.getString("description");
		p.imageUrl = json.getString("imageUrl");
		p.lastModified = json.getLong("lastModified");
		p.type = json.getString("type");
		p.sortOrder = json.getInt("sortOrder");
		p.ownerClassName = json.getString("ownerClassName");
		p.expandMode = ExpandMode.valueOf(json.getString("expandMode"));
		p.playlistMode = PlaylistMode.valueOf(json.getString("playlistMode"));
		p.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
		p.currentIndex = json.getInt("currentIndex");
		// Tracks are rebuilt through AudioItemBuilder in file order, so indices and currentIndex
		// line up with the saved list.
		JSONArray items = json.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject o = items.getJSONObject(i);
			AudioItemBuilder builder = new AudioItemBuilder();
			builder.id = o.getString("id");
			builder.uri = o.getString("uri");
			builder.title = o.getString("title");
			builder.sourceType = SourceType.valueOf(o.getString("sourceType"));
			builder.artist = o.getString("artist");
			builder.album = o.getString("album");
			builder.artworkUrl = o.getString("artworkUrl");
			builder.duration = o.getInt("duration");
			builder.description = o.getString("description");
			builder.year = o.getString("year");
			builder.sourceUrl = o.getString("sourceUrl");
			p.items.add(builder.build());
		}
		return p;
	}
}
