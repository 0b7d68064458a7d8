/*
 * Immutable track tags copied from a MetadataInfoBuilder, with one shared instance that marks
 * missing metadata.
 */
package com.mivorio.dev9483.app93579;

/**
 * A track's metadata, built by MetadataInfoBuilder. Any field may be null when the source lacks it.
 */
public final class MetadataInfo
{
	/**
	 * Built from the builder's defaults, so every getter of the empty instance returns "". A
	 * separately built blank MetadataInfo is still not empty() under ==.
	 */
	private static final MetadataInfo EMPTY = new MetadataInfoBuilder().build();

	private final String title;
	private final String artist;
	private final String album;
	private final String year;
	private final String duration;
	private final String genre;
	private final String uri;

	MetadataInfo(MetadataInfoBuilder builder)
	{
		// Fields are copied, so later setter calls on the builder do not change this object.
		title = builder.title;
		artist = builder.artist;
		album = builder.album;
		year = builder.year;
		duration = builder.duration;
		genre = builder.genre;
		uri = builder.uri;
	}

	/** The shared "no metadata" marker; callers compare with ==. */
	public static MetadataInfo empty()
	{
		return EMPTY;
	}

	public String getTitle()
	{
		return title;
	}

	public String getArtist()
	{
		return artist;
	}

	public String getAlbum()
	{
		return album;
	}

	public String getYear()
	{
		return year;
	}

	public String getDuration()
	{
		return duration;
	}

	public String getGenre()
	{
		return genre;
	}

	/** The address the metadata was read from (after redirects), or "" for an asset. */
	public String getUri()
	{
		return uri;
	}
}
