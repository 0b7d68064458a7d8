/*
 * Requests the stats page beside a stream URL in the background, splits its single line into seven
 * fields for a ListenerStats, and delivers it to a ShareTargetListener on the UI thread. Any I/O,
 * status or number failure gives the empty stats; cancelling drops the callback.
 */
package com.mivorio.dev9483.app93579;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a live stream's Shoutcast stats (the server's one-line /7.html page:
 * current listeners, status, peak, max, unique listeners, bitrate, song title) and hands them to
 * its callback; ListenerStats.empty() when they can't be read.
 */
public final class ResourceLoadTask extends AsyncTask<String, Void, ListenerStats> implements CancelableOperation
{
	private static final int TIMEOUT_MILLIS = 15000;

	private ShareTargetListener callback;

	public ResourceLoadTask(ShareTargetListener callback)
	{
		this.callback = callback;
	}

	@Override
	protected ListenerStats doInBackground(String... urls)
	{
		HttpURLConnection connection = null;
		try
		{
			// Resolving an absolute path keeps the stream URL's scheme, host and port but replaces
			// its path, so a stream on port 8000 at /live maps to /7.html on that same host and
			// port.
			connection = (HttpURLConnection) new URL(new URL(urls[0]), "/7.html").openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			// The server sends the stats page only to browsers (the stream otherwise).
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return ListenerStats.empty();
			String line = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8")).readLine();
			// Tags are stripped first; the limit of 7 keeps commas of the title in the last field,
			// e.g. "3,1,9,100,5,128,Artist, Song" gives the title "Artist, Song".
			String[] fields = line == null ? new String[0] : line.replaceAll("<[^>]*>", "").split(",", 7);
			// No line, or fewer than seven fields, means the page isn't in the expected format.
			if (fields.length < 7) return ListenerStats.empty();
			ListenerStatsBuilder builder = new ListenerStatsBuilder().setSongTitle(fields[6]);
			// A non-numeric field throws NumberFormatException, which is caught below and returns
			// empty stats.
			builder.currentListeners = Integer.parseInt(fields[0].trim());
			builder.status = Integer.parseInt(fields[1].trim());
			builder.peakListeners = Integer.parseInt(fields[2].trim());
			builder.maxListeners = Integer.parseInt(fields[3].trim());
			builder.uniqueListeners = Integer.parseInt(fields[4].trim());
			builder.bitrate = Integer.parseInt(fields[5].trim());
			// Stores the stream URL as given, not the stats page address.
			builder.uri = urls[0];
			return builder.build();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (connection != null) connection.disconnect();
		}
		return ListenerStats.empty();
	}

	@Override
	protected void onPostExecute(ListenerStats stats)
	{
		if (!isCancelled() && callback != null)
		{
			callback.onStatsLoaded(stats);
		}
	}

	@Override
	protected void onCancelled()
	{
		callback = null;
	}
}
