/*
 * Scrolls the given ScrollView back to Radio144's saved track info offset, with the horizontal
 * position fixed at 0.
 */
package com.mivorio.dev9483.app93579;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
    final Radio144 radio;
    final ScrollView scrollView;

    ScrollRunnable(Radio144 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
