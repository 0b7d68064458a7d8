/*
 * Collects tags for a MetadataInfo through chained setters. build copies the current values into a
 * new object, so one builder can keep being used afterwards.
 */
package com.mivorio.dev9483.app93579;

public final class MetadataInfoBuilder
{
	/**
	 * Every field starts as "", so a tag that is never set reads as an empty string, while a
	 * setter given null stores null.
	 */
	String title = "";
	String artist = "";
	String album = "";
	String year = "";
	String duration = "";
	String genre = "";
	String uri = "";

	public MetadataInfoBuilder setTitle(String title)
	{
		this.title = title;
		return this;
	}

	public MetadataInfoBuilder setArtist(String artist)
	{
		this.artist = artist;
		return this;
	}

	public MetadataInfoBuilder setAlbum(String album)
	{
		this.album = album;
		return this;
	}

	public MetadataInfoBuilder setYear(String year)
	{
		this.year = year;
		return this;
	}

	public MetadataInfoBuilder setDuration(String duration)
	{
		this.duration = duration;
		return this;
	}

	public MetadataInfoBuilder setGenre(String genre)
	{
		this.genre = genre;
		return this;
	}

	public MetadataInfoBuilder setUri(String uri)
	{
		this.uri = uri;
		return this;
	}

	public MetadataInfo build()
	{
		return new MetadataInfo(this);
	}
}
