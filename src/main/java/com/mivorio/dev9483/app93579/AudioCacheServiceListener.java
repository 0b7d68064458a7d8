/*
 * Relays cache state changes to the owning service: it broadcasts every time, then calls the
 * service's listener, skipping it when that listener is null.
 */
package com.mivorio.dev9483.app93579;

final class AudioCacheServiceListener implements CacheListener
{
	final AudioCacheService service;

	AudioCacheServiceListener(final AudioCacheService service)
	{
		this.service = service;
	}

	@Override
	public final void onStateChanged(final String id, final CacheSource itemState)
	{
		this.service.broadcastStatusChange(id, itemState);
		if (service.listener != null) {
			service.listener.onStateChanged(id, itemState);
		}
	}
}
