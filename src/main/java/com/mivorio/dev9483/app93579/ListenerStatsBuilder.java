package com.mivorio.dev9483.app93579;

public final class ListenerStatsBuilder
{
	int listenerCount;
	int startCount;
	int stopCount;
	int bufferCount;
	int errorCount;
	int totalCount;
	String label = "";
	String uri = "";

	public final ListenerStats build()
	{
		return new ListenerStats(this, (byte) 0);
	}

	public final ListenerStatsBuilder setLabel(final String label)
	{
		// A null label is stored as an empty string, so build never gets null.
		this.label = label == null ? "" : label;
		return this;
	}
}
