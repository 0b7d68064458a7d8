package com.mivorio.dev9483.app93579;

final class ProgressRunnable146 implements Runnable {
	final Radio146 radio;

	ProgressRunnable146(Radio146 r) {
		this.radio = r;
	}

	/**
	 * Refreshes the position display and reposts itself every 1000 ms only while playing, so
	 * pausing or stopping ends the loop.
	 */
	public final void run() {
		if (this.radio.audioService == null) {
			return;
		}
		if (this.radio.seekBar != null) {
			int mp = this.radio.audioService.getCurrentPosition();
			// A position of -1 is shown as "0:00" rather than being formatted.
			if (mp != -1) {
				this.radio.seekBar.setProgress(mp);
				Radio146.setTimeText(this.radio, Radio146.formatTime(mp));
			} else {
				this.radio.seekBar.setProgress(mp);
				Radio146.setTimeText(this.radio, "0:00");
			}
			if (this.radio.audioService.isPlaying()) {
				this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000);
			}
		} else {
			// Without a seek bar, only the time text is refreshed.
			Radio146.updateTimeDisplay();
			int mp = this.radio.audioService.getCurrentPosition();
			if (mp != -1) {
				Radio146.setTimeText(this.radio, Radio146.formatTime(mp));
			} else {
				Radio146.setTimeText(this.radio, "0:00");
			}
			if (this.radio.audioService.isPlaying()) {
				this.radio.timeCurrentView.postDelayed(this.radio.positionUpdater, 1000);
			}
		}
	}
}
