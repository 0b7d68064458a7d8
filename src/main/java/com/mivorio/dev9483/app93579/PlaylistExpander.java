/*
 * Turns four parallel string arrays plus the setters' metadata into one Playlist, adding one
 * AudioItem per entry or, in the manager mode, the tracks parsed from each fetched .m3u or .pls
 * file. Every setter writes into the single Playlist held here, and build() returns that same
 * object. The state moves from PENDING to RUNNING and then to DONE, FAILED or CANCELLED. cancel()
 * may come from another thread and is checked between entries and between fetched lines.
 */
package com.mivorio.dev9483.app93579;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Builds a {@link Playlist}. Screens: {@code new PlaylistExpander(context)} with the section's
 * resource arrays (no remote fetch; without tracks it gives the EXPAND skeleton). Managers:
 * {@code new PlaylistExpander(id, name)} with the arrays' contents; build() then fetches each
 * remote .m3u/.pls entry over HTTP and expands it into tracks, checking for cancel between
 * entries. build() returns null on failure or cancel.
 */
final class PlaylistExpander {
	private static final int TIMEOUT_MILLIS = 15000;

	private final Playlist playlist = new Playlist();
	private final boolean expandRemote;
	/**
	 * Parallel arrays indexed by entry. files sets the count, and types must be at least as long.
	 * Shorter titles or descriptions fall back to empty text. The empty defaults mean build()
	 * without setTracks returns the playlist with no items.
	 */
	private String[] files = new String[0];
	private String[] titles = new String[0];
	private String[] descriptions = new String[0];
	private String[] types = new String[0];
	/**
	 * Volatile so that a cancel() from another thread is seen by the loops in build() and fetch().
	 */
	volatile CacheState state = CacheState.PENDING;

	/** Screens: builds from resources without fetching anything. */
	PlaylistExpander(Context context) {
		expandRemote = false;
	}

	/** Managers: build() expands remote playlists. */
	PlaylistExpander(String id, String name) {
		expandRemote = true;
		playlist.id = id;
		playlist.name = name;
	}

	PlaylistExpander setFolder(String folder) {
		playlist.id = folder;
		return this;
	}

	PlaylistExpander setExpandMode(ExpandMode expandMode) {
		playlist.expandMode = expandMode;
		return this;
	}

	PlaylistExpander setPlaylistMode(PlaylistMode playlistMode) {
		playlist.playlistMode = playlistMode;
		return this;
	}

	PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
		playlist.repeatMode = repeatMode;
		return this;
	}

	PlaylistExpander setOwnerClassName(String ownerClassName) {
		playlist.ownerClassName = ownerClassName;
		return this;
	}

	PlaylistExpander setDescription(String description) {
		playlist.description = description;
		return this;
	}

	PlaylistExpander setImageUrl(String imageUrl) {
		playlist.imageUrl = imageUrl;
		return this;
	}

	PlaylistExpander setLastModified(long lastModified) {
		playlist.lastModified = lastModified;
		return this;
	}

	PlaylistExpander setType(String type) {
		playlist.type = type;
		return this;
	}

	PlaylistExpander setSortOrder(int sortOrder) {
		playlist.sortOrder = sortOrder;
		return this;
	}

	/** The section's four RadioNNN_track_* arrays (files, titles, descriptions, types). */
	PlaylistExpander setTrackResources(Context context, int filesResId, int titlesResId,
			int descriptionsResId, int typesResId) {
		Resources res = context.getResources();
		return setTracks(res.getStringArray(filesResId), res.getStringArray(titlesResId),
				res.getStringArray(descriptionsResId), res.getStringArray(typesResId));
	}

	PlaylistExpander setTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
		this.files = files;
		this.titles = titles;
		this.descriptions = descriptions;
		this.types = types;
		return this;
	}

	void cancel() {
		// Only changes the state. A running build() notices at the next line read or the next
		// entry, and then returns null.
		state = CacheState.CANCELLED;
	}

	boolean isCancelled() {
		return state == CacheState.CANCELLED;
	}

	boolean isRunning() {
		return state == CacheState.RUNNING;
	}

	boolean isPending() {
		return state == CacheState.PENDING;
	}

	/** The playlist, or null when a remote playlist could not be fetched or it was cancelled. */
	Playlist build() {
		if (isCancelled()) {
			return null;
		}
		state = CacheState.RUNNING;
		try {
			for (int i = 0; i < files.length; i++) {
				if (isCancelled()) {
					return null;
				}
				String file = files[i].trim();
				// A type string that names no SourceType makes valueOf throw
				// IllegalArgumentException, which the IOException handler below does not catch.
				SourceType type = SourceType.valueOf(types[i].trim());
				String title = i < titles.length ? titles[i] : "";
				String description = i < descriptions.length ? descriptions[i] : "";
				if (expandRemote && Playlist.isExpandableEntry(type, file)) {
					expandEntry(file, title, description);
				} else {
					playlist.items.add(item(file, file, type, title, description));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			state = CacheState.FAILED;
			return null;
		}
		if (isCancelled()) {
			return null;
		}
		state = CacheState.DONE;
		return playlist;
	}

	private static AudioItem item(String id, String uri, SourceType type, String title, String description) {
		AudioItemBuilder builder = new AudioItemBuilder();
		builder.id = id;
		builder.uri = uri;
		builder.sourceType = type;
		builder.title = title;
		builder.description = description;
		return builder.build();
	}

	/**
	 * Fetches a .m3u or .pls playlist and adds its entries. An entry without a title gets the
	 * resource title; an entry of unknown length (-1) is a live stream.
	 */
	private void expandEntry(String url, String title, String description) throws IOException {
		List<String> lines = fetch(url);
		boolean pls = url.toLowerCase(java.util.Locale.US).contains(".pls")
				|| (!lines.isEmpty() && lines.get(0).trim().equalsIgnoreCase("[playlist]"));
		List<String[]> entries = pls ? parsePls(lines) : parseM3u(lines);
		// An empty body, or a PLS without any FileN key, yields no entries and so fails the whole
		// build.
		if (entries.isEmpty()) {
			throw new IOException("No entries in " + url);
		}
		URL base = new URL(url);
		for (String[] entry : entries) {
			String uri = new URL(base, entry[0]).toString();
			String entryTitle = entry[1] == null || entry[1].length() == 0 ? title : entry[1];
			SourceType type = "-1".equals(entry[2]) ? SourceType.LIVE_STREAM : SourceType.URI;
			playlist.items.add(item(uri, uri, type, entryTitle, description));
		}
	}

	private List<String> fetch(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		try {
			// Any status other than 200, e.g. 404, fails this entry, and the finally block still
			// disconnects.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			// The body is decoded as UTF-8 whatever charset the server declares.
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			List<String> lines = new ArrayList<String>();
			// A cancel stops the reading early. The lines read so far are still parsed into items,
			// but build() then returns null.
			for (String line = reader.readLine(); line != null && !isCancelled(); line = reader.readLine()) {
				lines.add(line);
			}
			reader.close();
			return lines;
		} finally {
			connection.disconnect();
		}
	}

	/** Entries as {uri, title, length}: "#EXTINF:length,title" lines name the next uri. */
	static List<String[]> parseM3u(List<String> lines) {
		List<String[]> entries = new ArrayList<String[]>();
		String title = null;
		String length = null;
		for (String line : lines) {
			line = line.trim();
			if (line.startsWith("#EXTINF:")) {
				int comma = line.indexOf(',');
				length = (comma < 0 ? line.substring(8) : line.substring(8, comma)).trim();
				title = comma < 0 ? null : line.substring(comma + 1).trim();
			} else if (line.length() > 0 && !line.startsWith("#")) {
				entries.add(new String[] { line, title, length });
				title = null;
				length = null;
			}
		}
		return entries;
	}

	/** Entries as {uri, title, length} from FileN=, TitleN=, LengthN= keys, in N order. */
	static List<String[]> parsePls(List<String> lines) {
		// Sorted by integer N, so File10 comes after File2 rather than after File1.
		TreeMap<Integer, String[]> entries = new TreeMap<Integer, String[]>();
		for (String line : lines) {
			int equals = line.indexOf('=');
			if (equals < 0) {
				continue;
			}
			String key = line.substring(0, equals).trim().toLowerCase(java.util.Locale.US);
			String value = line.substring(equals + 1).trim();
			// Keys are lowercased before the prefix test, so FILE1 and file1 are the same key. A
			// repeated key keeps its last value.
			int field = key.startsWith("file") ? 0 : key.startsWith("title") ? 1 : key.startsWith("length") ? 2 : -1;
			// 4, 5 and 6 are the lengths of file, title and length. Keys such as NumberOfEntries
			// or Version get an empty number and are skipped.
			String number = field < 0 ? "" : key.substring(field == 0 ? 4 : field == 1 ? 5 : 6);
			if (number.length() == 0 || !number.matches("[0-9]+")) {
				continue;
			}
			// A digit run beyond int range makes valueOf throw NumberFormatException.
			Integer n = Integer.valueOf(number);
			if (!entries.containsKey(n)) {
				entries.put(n, new String[3]);
			}
			entries.get(n)[field] = value;
		}
		List<String[]> result = new ArrayList<String[]>();
		for (String[] entry : entries.values()) {
			// An N that has only a title or a length and no file is dropped.
			if (entry[0] != null) {
				result.add(entry);
			}
		}
		return result;
	}
}
