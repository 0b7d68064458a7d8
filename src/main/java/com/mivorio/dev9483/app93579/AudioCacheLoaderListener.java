/*
 * Relays each cache state change to the receiver's service. The change is always broadcast first,
 * then passed to the service's listener only when one is set.
 */
package com.mivorio.dev9483.app93579;

final class AudioCacheLoaderListener implements CacheListener
{
	final AudioCacheLoaderReceiver receiver;

	AudioCacheLoaderListener(final AudioCacheLoaderReceiver receiver)
	{
		this.receiver = receiver;
	}

	@Override
	public final void onStateChanged(final String id, final CacheSource itemState)
	{
		this.receiver.service.broadcastStatusChange(id, itemState);
		if (receiver.service.listener != null) {
			this.receiver.service.listener.onStateChanged(id, itemState);
		}
	}
}
