/*
 * Defers one play call: running it asks the service to play the stored key.
 */
package com.mivorio.dev9483.app93579;

final class PlayRunnable implements Runnable
{
	final AudioService service;
	final String key;

	PlayRunnable(final AudioService audioService, final String key)
	{
		this.service = audioService;
		this.key = key;
	}

	@Override
	public final void run()
	{
		service.play(key);
	}
}
