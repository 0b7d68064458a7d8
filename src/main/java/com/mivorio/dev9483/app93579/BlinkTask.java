package com.mivorio.dev9483.app93579;

final class BlinkTask implements Runnable {
    final Radio144 radio;

    BlinkTask(Radio144 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        boolean z = false;
        // Nothing happens while the view is null, and the flag is not flipped.
        if (this.radio.timeCurrentView != null) {
            // Alternates between VISIBLE (0) and INVISIBLE (4), flipping the flag on each run.
            if (this.radio.blinkVisible)
                this.radio.timeCurrentView.setVisibility(0);
            else
                this.radio.timeCurrentView.setVisibility(4);
            if (!this.radio.blinkVisible)
                z = true;
            this.radio.blinkVisible = z;
        }
    }
}
