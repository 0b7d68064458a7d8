package com.mivorio.dev9483.app93579;

/**
 * Builder class for {@link AudioItem}.
 */
public final class AudioItemBuilder
{

	String id;
	String uri;
	String title;
	SourceType sourceType;
	String artist;
	String album;
	String artworkUrl;
	int duration;
	String description;
	String year;
	String sourceUrl;

	/**
	 * Default constructor.
	 */
	public AudioItemBuilder()
	{
		// Defaults are empty strings, a URI source and zero duration, so no field starts out null.
		id = "";
		uri = "";
		title = "";
		sourceType = SourceType.URI;
		artist = "";
		album = "";
		artworkUrl = "";
		duration = 0;
		description = "";
		year = "";
		sourceUrl = "";
	}

	/**
	 * Constructor initializing builder with given file info, another use is to copy a track info.
	 *
	 * @param value {@link AudioItem} to initialize with.
	 */
	public AudioItemBuilder(AudioItem value)
	{
		// Copies every field; value must not be null.
		id = value.id;
		uri = value.uri;
		title = value.title;
		sourceType = value.sourceType;
		artist = value.artist;
		album = value.album;
		artworkUrl = value.artworkUrl;
		duration = value.duration;
		description = value.description;
		year = value.year;
		sourceUrl = value.sourceUrl;
	}

	/**
	 * Returns a {@link AudioItem} object constructed from builder's field.
	 */
	public final AudioItem build()
	{
		return new AudioItem(this, (byte) 0);
	}
}
