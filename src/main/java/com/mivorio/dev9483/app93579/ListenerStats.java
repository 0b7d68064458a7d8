/*
 * Immutable snapshot of a Shoutcast server's numbers, copied field by field from a
 * ListenerStatsBuilder. One shared instance marks missing stats.
 */
package com.mivorio.dev9483.app93579;

/**
 * A Shoutcast server's stats (its one-line 7.html status page), built by ListenerStatsBuilder.
 */
public final class ListenerStats
{
	/**
	 * Built once from the builder's defaults. Because empty() returns this same object, a stats
	 * object built elsewhere with identical values is still not the empty one under ==.
	 */
	private static final ListenerStats EMPTY = new ListenerStatsBuilder().build();

	private final int currentListeners;
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;
	private final String uri;

	ListenerStats(ListenerStatsBuilder builder, byte ignored)
	{
		currentListeners = builder.currentListeners;
		status = builder.status;
		peakListeners = builder.peakListeners;
		maxListeners = builder.maxListeners;
		uniqueListeners = builder.uniqueListeners;
		bitrate = builder.bitrate;
		songTitle = builder.songTitle;
		uri = builder.uri;
	}

	/** The shared "no stats" marker; callers compare with ==. */
	public static ListenerStats empty()
	{
		return EMPTY;
	}

	public int getStatus()
	{
		return status;
	}

	public boolean isOnline()
	{
		// Any non-zero status counts as online, so a status of 0 means offline.
		return status != 0;
	}

	public int getCurrentListeners()
	{
		return currentListeners;
	}

	public int getUniqueListeners()
	{
		return uniqueListeners;
	}

	public int getPeakListeners()
	{
		return peakListeners;
	}

	public int getMaxListeners()
	{
		return maxListeners;
	}

	public int getBitrate()
	{
		return bitrate;
	}

	public String getSongTitle()
	{
		return songTitle;
	}

	/** The stream the stats were read for. */
	public String getUri()
	{
		return uri;
	}
}
