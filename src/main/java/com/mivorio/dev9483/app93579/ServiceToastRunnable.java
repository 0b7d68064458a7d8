/*
 * Each run shows the message as a short toast, using the RSS service as the context.
 */
package com.mivorio.dev9483.app93579;

import android.widget.Toast;

final class ServiceToastRunnable implements Runnable
{
	final RssService service;
	String message;

	public ServiceToastRunnable(final RssService service, final String message)
	{
		this.service = service;
		this.message = message;
	}

	@Override
	public final void run()
	{
		Toast.makeText(service, message, Toast.LENGTH_SHORT).show();
	}
}
