/*
 * Runs one HTTP GET off the UI thread, parses the body's tags with MetadataParser, and hands the
 * result to a MetadataCallback on the UI thread. Cancelling drops the callback so a late result is
 * discarded.
 */
package com.mivorio.dev9483.app93579;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads a remote file's tags over HTTP into a MetadataInfo for its callback; MetadataInfo.empty()
 * when they can't be read.
 */
public final class RemoteLoadTask extends AsyncTask<String, Void, MetadataInfo> implements CancelableOperation
{
	private static final int TIMEOUT_MILLIS = 15000;

	private MetadataCallback callback;

	public RemoteLoadTask(MetadataCallback callback)
	{
		this.callback = callback;
	}

	@Override
	protected MetadataInfo doInBackground(String... urls)
	{
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			// Any status other than 200 yields the empty info without reading the body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return MetadataInfo.empty();
			InputStream in = connection.getInputStream();
			try
			{
				// The connection's URL after connecting can differ from urls[0] when a redirect
				// was followed, so the final address is passed as the source.
				return MetadataParser.readTags(in, connection.getURL().toString());
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (connection != null) connection.disconnect();
		}
		// Reached only after an IOException, so failures reach the callback as empty info rather
		// than as an error.
		return MetadataInfo.empty();
	}

	@Override
	protected void onPostExecute(MetadataInfo info)
	{
		// The callback is skipped once the task is cancelled or the callback was cleared.
		if (!isCancelled() && callback != null)
		{
			callback.onMetadataLoaded(info);
		}
	}

	@Override
	protected void onCancelled()
	{
		callback = null;
	}
}
