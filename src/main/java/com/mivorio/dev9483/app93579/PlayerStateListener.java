/*
 * Handles a finished stream lookup for the audio service. It always ends the resolving phase
 * first. A result with a non-empty URI becomes the current item's URI and playback starts with a
 * timeout. Otherwise any pending request is stopped.
 */
package com.mivorio.dev9483.app93579;

final class PlayerStateListener implements ShareTargetListener {
    final AudioService service;

    PlayerStateListener(final AudioService audioService) {
        this.service = audioService;
    }

    @Override
    public final void onStatsLoaded(final ListenerStats result) {
        this.service.finishResolving();
        String uri;
        // A null result, the object returned by ListenerStats.empty(), a null URI and an empty URI
        // all count as no result.
        if (result != null && result != ListenerStats.empty() && (uri = result.getUri()) != null && !"".equals(uri)) {
            if (this.service.currentItem == null || !uri.equals(this.service.currentItem.getUri())) {
                AudioService audioService = this.service;
                // Copies every field of an existing current item so only the URI changes; with no
                // current item, builder defaults fill the rest. Either way currentItem is non-null
                // for the play call below.
                AudioItemBuilder audioItemBuilder = this.service.currentItem != null ? new AudioItemBuilder(this.service.currentItem) : new AudioItemBuilder();
                audioItemBuilder.uri = uri;
                audioService.currentItem = audioItemBuilder.build();
                this.service.broadcastState(this.service.getState());
                this.service.updateNotification();
            }
            // The play timeout depends on whether NetworkUtils reports a fast network.
            long milliseconds = NetworkUtils.isFastNetwork(service) ? AudioService.TIMEOUT_FAST_NETWORK : AudioService.TIMEOUT_SLOW_NETWORK;
            this.service.playWithTimeout(this.service.currentItem.getId(), milliseconds);
            return;
        }
        if (this.service.pendingRequest != null) {
            this.service.stop(this.service.pendingRequest.getId());
        }
    }
}
