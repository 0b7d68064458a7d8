package com.mivorio.dev9483.app93579;

final class StopRunnable implements Runnable {
    final AudioService service;
    final String key;

    StopRunnable(final AudioService audioService, final String k) {
        this.service = audioService;
        this.key = k;
    }

    @Override
    public final void run() {
        // Stops the id captured at construction, not whatever is current.
        this.service.stop(this.key);
    }
}
