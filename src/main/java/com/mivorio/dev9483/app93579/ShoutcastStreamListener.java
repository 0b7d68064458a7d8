/*
 * Stream-status callback for AudioService: missing or empty stats, an offline stream or a pending
 * stop request each show an error and return early; otherwise the prepare step is posted 100 ms
 * later, the progress timer starts and the stream starts.
 */
package com.mivorio.dev9483.app93579;

final class ShoutcastStreamListener implements ShareTargetListener
{
    final AudioService service;

    ShoutcastStreamListener(AudioService service)
    {
        this.service = service;
    }

    @Override
    public void onStatsLoaded(ListenerStats stats)
    {
        if (stats == null || stats == ListenerStats.empty())
        {
            service.showError(service.getString(R.string.error_accessing_audio_file));
            return;
        }

        if (!stats.isOnline())
        {
            service.showError(service.getString(R.string.shoutcast_stream_offline));
            return;
        }

        if (service.stopRequested)
        {
            service.showError(service.getString(R.string.error_accessing_audio_file));
            return;
        }

        service.handler.postDelayed(service.prepareRunnable, 100);
        service.progressTimer.start();
        service.startStream();
    }
}
