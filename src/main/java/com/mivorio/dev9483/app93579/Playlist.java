/*
 * Holds one playlist's fields and tracks plus the playback position. It passes between components
 * as a Parcelable and moves through its tracks with moveToNext and moveToPrevious, following its
 * PlaylistMode and RepeatMode. isSamePlaylist compares by id alone, while equals compares content.
 * isExpandable and isExpandableEntry decide from resource arrays whether tracks must be fetched
 * before playing.
 */
package com.mivorio.dev9483.app93579;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A screen's list of tracks with its modes, the player state and the current track. Built by
 * {@link PlaylistExpander}; its id is also the assets folder of its asset tracks.
 */
public final class Playlist implements Parcelable {
	public static final Parcelable.Creator CREATOR = new PlaylistCreator();
	/**
	 * One Random is shared by all playlists for shuffle picks.
	 */
	private static final Random random = new Random();

	String id = "";
	String name = "";
	String description = "";
	String imageUrl = "";
	long lastModified;
	String type = "";
	int sortOrder;
	String ownerClassName = "";
	ExpandMode expandMode = ExpandMode.AUTOMATIC;
	PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	RepeatMode repeatMode = RepeatMode.OFF;
	PlayerState playerState = PlayerState.Stopped;
	/**
	 * -1 means there is no current track, and getCurrentItem then returns null.
	 */
	int currentIndex = -1;
	final List<AudioItem> items = new ArrayList<AudioItem>();

	Playlist() {
	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them; changing one side without
	 * the other misreads every field after the change.
	 */
	Playlist(Parcel in) {
		id = in.readString();
		name = in.readString();
		description = in.readString();
		imageUrl = in.readString();
		lastModified = in.readLong();
		type = in.readString();
		sortOrder = in.readInt();
		ownerClassName = in.readString();
		// Enums travel by name, so valueOf throws IllegalArgumentException for a name this build
		// does not define.
		expandMode = ExpandMode.valueOf(in.readString());
		playlistMode = PlaylistMode.valueOf(in.readString());
		repeatMode = RepeatMode.valueOf(in.readString());
		playerState = PlayerState.valueOf(in.readString());
		currentIndex = in.readInt();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			items.add(new AudioItem(in, (byte) 0));
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(name);
		out.writeString(description);
		out.writeString(imageUrl);
		out.writeLong(lastModified);
		out.writeString(type);
		out.writeInt(sortOrder);
		out.writeString(ownerClassName);
		out.writeString(expandMode.name());
		out.writeString(playlistMode.name());
		out.writeString(repeatMode.name());
		out.writeString(playerState.name());
		out.writeInt(currentIndex);
		out.writeInt(items.size());
		for (AudioItem item : items) {
			item.writeToParcel(out, flags);
		}
	}

	/**
	 * True if any entry of a section's arrays must be fetched and expanded at run time: a
	 * PLAYLIST type, or a remote .m3u/.pls file given as a URI. Assets, audio files and streams
	 * don't count.
	 */
	static boolean isExpandable(Context context, int typesResId, int filesResId) {
		Resources res = context.getResources();
		String[] types = res.getStringArray(typesResId);
		String[] files = res.getStringArray(filesResId);
		// Entries are paired by index and the loop stops at the shorter array, so surplus entries
		// in either array are ignored; SourceType.valueOf throws for an unknown type.
		for (int i = 0; i < types.length && i < files.length; i++) {
			if (isExpandableEntry(SourceType.valueOf(types[i].trim()), files[i].trim())) {
				return true;
			}
		}
		return false;
	}

	static boolean isExpandableEntry(SourceType type, String file) {
		String path = file.toLowerCase(java.util.Locale.US);
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		return type == SourceType.PLAYLIST || (type == SourceType.URI
				&& (path.startsWith("http://") || path.startsWith("https://"))
				&& (path.endsWith(".m3u") || path.endsWith(".pls")));
	}

	/** equals keeps no comparison cache, so there is nothing to reset before it. */
	static void clearCache() {
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** The assets folder of the asset tracks: the same string as the id. */
	public String getFolder() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public long getLastModified() {
		return lastModified;
	}

	public String getType() {
		return type;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public String getOwnerClassName() {
		return ownerClassName;
	}

	public ExpandMode getExpandMode() {
		return expandMode;
	}

	public PlaylistMode getPlaylistMode() {
		return playlistMode;
	}

	public void setPlaylistMode(PlaylistMode playlistMode) {
		this.playlistMode = playlistMode;
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	public PlayerState getPlayerState() {
		return playerState;
	}

	public void setPlayerState(PlayerState playerState) {
		this.playerState = playerState;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int index) {
		currentIndex = index;
	}

	public boolean isCurrentIndex(int index) {
		return index == currentIndex;
	}

	public boolean isValidIndex(int index) {
		// Valid indices run from 0 to size()-1, so an empty list has none.
		return index >= 0 && index < items.size();
	}

	/** The current track, or null when there is none. */
	public AudioItem getCurrentItem() {
		return isValidIndex(currentIndex) ? items.get(currentIndex) : null;
	}

	/**
	 * Moves to the next track and returns false when there is none. AUTOMATIC (a track ended)
	 * follows the repeat mode: ONE_TRACK stays, ALL_TRACKS wraps, OFF stops after the last one.
	 * MANUAL always moves and wraps. SHUFFLE picks a random track.
	 */
	public boolean moveToNext(AdvanceMode mode) {
		if (items.isEmpty()) {
			return false;
		}
		// ONE_TRACK keeps the same index only when that index is valid; from -1 it falls through
		// and picks a first track.
		if (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
			return true;
		}
		if (playlistMode == PlaylistMode.SHUFFLE) {
			// A random pick may land on the current track again.
			currentIndex = random.nextInt(items.size());
		} else if (currentIndex + 1 < items.size()) {
			currentIndex++;
		} else if (mode == AdvanceMode.MANUAL || repeatMode == RepeatMode.ALL_TRACKS) {
			currentIndex = 0;
		} else {
			return false;
		}
		return true;
	}

	/** Moves to the previous track, wrapping to the last one. */
	public boolean moveToPrevious() {
		if (items.isEmpty()) {
			return false;
		}
		// From 0, or from -1 (no track), this goes to the last index: 3 when there are four
		// tracks.
		currentIndex = currentIndex > 0 ? currentIndex - 1 : items.size() - 1;
		return true;
	}

	public int size() {
		return items.size();
	}

	public AudioItem getItem(int index) {
		// Throws IndexOutOfBoundsException for an index outside 0 to size()-1; check it with
		// isValidIndex first.
		return items.get(index);
	}

	public String getUriAt(int index) {
		return items.get(index).getUri();
	}

	public int indexOf(AudioItem item) {
		return items.indexOf(item);
	}

	public int indexOfUri(String uri) {
		for (int i = 0; i < items.size(); i++) {
			// Returns the first matching index, so duplicate URIs resolve to the earliest one.
			if (items.get(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	public boolean hasTrack(String uri) {
		return indexOfUri(uri) >= 0;
	}

	/** Same playlist: same id (the service plays this screen's list). */
	public boolean isSamePlaylist(Playlist other) {
		// A null argument gives false; names and tracks are not compared.
		return other != null && id.equals(other.id);
	}

	/** Same content: same id, name, type and tracks. */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Playlist)) {
			return false;
		}
		Playlist other = (Playlist) o;
		// Modes, player state, current index and the remaining text fields are ignored, so two
		// copies sitting at different tracks are equal.
		return id.equals(other.id) && name.equals(other.name) && type.equals(other.type)
				&& items.equals(other.items);
	}

	@Override
	public int hashCode() {
		// Uses only id and items, both of which equals compares, so equal playlists hash alike.
		return id.hashCode() * 31 + items.hashCode();
	}
}
