/*
 * A runnable that flips the visibility of Radio144's elapsed-time view on each run, sharing the
 * blinkVisible flag with the activity.
 */
package com.mivorio.dev9483.app93579;

import android.view.View;

final class BlinkTask implements Runnable {
    final Radio144 radio;

    BlinkTask(Radio144 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // With no time view, nothing changes, and the flag is not flipped either.
        if (this.radio.timeCurrentView != null) {
            // Alternates between VISIBLE and INVISIBLE, flipping the flag on each run.
            if (this.radio.blinkVisible)
                this.radio.timeCurrentView.setVisibility(View.VISIBLE);
            else
                this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
            this.radio.blinkVisible = !this.radio.blinkVisible;
        }
    }
}
