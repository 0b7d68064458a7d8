package com.mivorio.dev9483.app93579;

public final class ListenerStatsBuilder
{
	int currentListeners;
	int status;
	int peakListeners;
	int maxListeners;
	int uniqueListeners;
	int bitrate;
	String songTitle = "";
	String uri = "";

	public final ListenerStats build()
	{
		return new ListenerStats(this, (byte) 0);
	}

	public final ListenerStatsBuilder setSongTitle(final String songTitle)
	{
		// A null songTitle is stored as an empty string, so build never gets null.
		this.songTitle = songTitle == null ? "" : songTitle;
		return this;
	}
}
