/*
 * Defers one stop call: when run, it tells the service to stop the item with the stored key.
 */
package com.mivorio.dev9483.app93579;

final class StopRunnable implements Runnable {
    final AudioService service;
    final String key;

    StopRunnable(final AudioService audioService, final String key) {
        this.service = audioService;
        this.key = key;
    }

    @Override
    public final void run() {
        this.service.stop(this.key);
    }
}
