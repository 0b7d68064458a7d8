/*
 * An immutable value for one playlist entry that travels between components as a Parcelable. The
 * parcel constructor reads fields in exactly the order writeToParcel writes them. Identity is
 * split: isSameItem and hashCode use only id and sourceUrl, while equals compares every field
 * except artworkUrl. So equal items always hash alike, but two copies of the same track may differ
 * under equals.
 */
package com.mivorio.dev9483.app93579;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. Built by {@link AudioItemBuilder}; the id stays the same when the
 * service rebuilds the item with a resolved stream uri, and sourceUrl keeps the original uri.
 */
public final class AudioItem implements Parcelable {
	public static final Parcelable.Creator CREATOR = new AudioItemCreator();
	private static final AudioItem EMPTY = new AudioItemBuilder().build();

	final String id;
	final String uri;
	final String title;
	final SourceType sourceType;
	final String artist;
	final String album;
	final String artworkUrl;
	final int duration;
	final String description;
	final String year;
	final String sourceUrl;

	AudioItem(AudioItemBuilder builder, byte unused) {
		id = builder.id;
		uri = builder.uri;
		title = builder.title;
		sourceType = builder.sourceType;
		artist = builder.artist;
		album = builder.album;
		artworkUrl = builder.artworkUrl;
		duration = builder.duration;
		description = builder.description;
		year = builder.year;
		// When the builder gives an empty sourceUrl, the uri is kept as sourceUrl, so a later
		// rebuild with a resolved uri still remembers the playlist's one.
		sourceUrl = "".equals(builder.sourceUrl) ? builder.uri : builder.sourceUrl;
	}

	AudioItem(Parcel in, byte unused) {
		id = in.readString();
		uri = in.readString();
		title = in.readString();
		// The source type is carried as its enum name; an unknown name makes valueOf throw.
		sourceType = SourceType.valueOf(in.readString());
		artist = in.readString();
		album = in.readString();
		artworkUrl = in.readString();
		duration = in.readInt();
		description = in.readString();
		year = in.readString();
		sourceUrl = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(uri);
		out.writeString(title);
		// name() throws if sourceType is null, so an item written to a parcel needs a source type.
		out.writeString(sourceType.name());
		out.writeString(artist);
		out.writeString(album);
		out.writeString(artworkUrl);
		out.writeInt(duration);
		out.writeString(description);
		out.writeString(year);
		out.writeString(sourceUrl);
	}

	/** The shared empty item (compared with ==). */
	static AudioItem empty() {
		return EMPTY;
	}

	public String getId() {
		return id;
	}

	public String getUri() {
		return uri;
	}

	public String getTitle() {
		return title;
	}

	public SourceType getSourceType() {
		return sourceType;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getArtworkUrl() {
		return artworkUrl;
	}

	public int getDuration() {
		return duration;
	}

	public String getDescription() {
		return description;
	}

	public String getYear() {
		return year;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	/** An asset track lives at playlist folder + "/" + uri in the app's assets. */
	public boolean isAsset() {
		return sourceType == SourceType.ASSET;
	}

	/** Remote files can be downloaded into the cache; assets and live streams cannot. */
	public boolean isDownloadable() {
		return sourceType == SourceType.URI;
	}

	/** Remote tracks and streams have a uri worth sharing; assets do not. */
	public boolean hasShareableUri() {
		return !isAsset();
	}

	/** Same track: same id and same source url (the uri may have been resolved since). */
	boolean isSameItem(AudioItem other) {
		// other is checked for null first; this item's id and sourceUrl must be non-null.
		return other != null && id.equals(other.id) && sourceUrl.equals(other.sourceUrl);
	}

	static boolean isSameItem(AudioItem a, AudioItem b) {
		// Two nulls or the same reference count as the same track; a null against a non-null does
		// not.
		return a == b || (a != null && a.isSameItem(b));
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof AudioItem)) {
			return false;
		}
		AudioItem other = (AudioItem) o;
		// artworkUrl is left out, so items that differ only in artwork are equal.
		return id.equals(other.id) && uri.equals(other.uri) && title.equals(other.title)
				&& sourceType == other.sourceType && artist.equals(other.artist)
				&& album.equals(other.album) && description.equals(other.description)
				&& year.equals(other.year) && sourceUrl.equals(other.sourceUrl)
				&& duration == other.duration;
	}

	@Override
	public int hashCode() {
		// The newline keeps, for example, id ab with sourceUrl c apart from id a with sourceUrl
		// bc.
		return (id + "\n" + sourceUrl).hashCode();
	}
}
