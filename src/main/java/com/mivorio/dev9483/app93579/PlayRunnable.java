package com.mivorio.dev9483.app93579;

final class PlayRunnable implements Runnable
{
	final AudioService service;
	final String key;

	PlayRunnable(final AudioService audioService, final String k)
	{
		this.service = audioService;
		this.key = k;
	}

	@Override
	public final void run()
	{
		// Plays the id captured at construction, whenever this runs.
		service.play(key);
	}
}
