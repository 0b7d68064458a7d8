/*
 * Handles a resolved stream URL for AudioService: a usable URL (non-empty and not "unspecified")
 * replaces the current item's URI when it differs; otherwise the backup URL is tried and
 * failureCount is bumped. Either way pending resolves are cancelled, another resolve is scheduled
 * while failures stay under the network-dependent limit, and onResolveFinished runs.
 */
package com.mivorio.dev9483.app93579;

import android.text.TextUtils;

// Signal the service to start fetching and using the new item
final class UrlSelectionHandler implements UrlSource
{
    final AudioService service;

    UrlSelectionHandler(AudioService service)
    {
        this.service = service;
    }

    @Override
    public void onUrlSelected(String url, String backupUrl)
    {
        boolean isConnected = NetworkUtils.isConnectedNetwork(service);
        long intervalMillis = isConnected ? AudioService.connectedRefreshInterval : AudioService.disconnectedRefreshInterval;

        // The success refresh interval has a floor of 10 seconds, e.g. a configured 5000 ms
        // becomes 10000.
        if (intervalMillis < 10000) intervalMillis = 10000;
        if (!TextUtils.isEmpty(url) && !"unspecified".equalsIgnoreCase(url))
        {
            // Rebuilding and notifications are skipped when the URL already matches the current
            // item's URI.
            if (service.currentItem == null || !url.equals(service.currentItem.getUri()))
            {
                AudioItemBuilder builder = service.currentItem != null ? new AudioItemBuilder(service.currentItem) : new AudioItemBuilder();
                builder.uri = url;
                service.currentItem = builder.build();
                service.updateNowPlaying(service.buildNowPlaying());
                service.notifyItemChanged();
            }

            service.onUrlResolved();
        }
        else
        {
            // if there is a backup plan, try that
            if (!TextUtils.isEmpty(backupUrl) && !"unspecified".equalsIgnoreCase(backupUrl)
                && (service.currentItem == null || !backupUrl.equals(service.currentItem.getUri())))
            {
                AudioItemBuilder builder = service.currentItem != null ? new AudioItemBuilder(service.currentItem) : new AudioItemBuilder();
                builder.uri = backupUrl;
                service.currentItem = builder.build();
                service.updateNowPlaying(service.buildNowPlaying());
                service.notifyItemChanged();
            }

            // Bump the number of failures and calculate the interval to the next attempt
            service.failureCount ++;
            intervalMillis = isConnected ? AudioService.connectedRetryInterval : AudioService.disconnectedRetryInterval;
            // The retry interval is capped at one minute, e.g. 120000 ms becomes 60000.
            if (intervalMillis > 60000) intervalMillis = 60000;
        }

        service.cancelPendingResolve();

        // Schedule the next attempt while under the attempt limit
        int numTries = isConnected ? AudioService.connectedMaxAttempts : AudioService.disconnectedMaxAttempts;
        // Once failureCount reaches the limit no resolve is scheduled, e.g. with a limit of 3 the
        // third failure stops further attempts.
        if (service.failureCount < numTries)
        {
            // The next attempt uses the current item's source URL, falling back to the received
            // url when there is no item.
            service.scheduleResolve(service.currentItem != null ? service.currentItem.getSourceUrl() : url, intervalMillis);
        }

        service.onResolveFinished();
    }
}
