/*
 * Updates the playback position on a Radio147 screen once a second while the service plays. It
 * sets the seek bar, when there is one, and the time text, then reposts positionUpdater after 1000
 * ms through seekBar or timeCurrentView. Rescheduling stops once playback stops.
 */
package com.mivorio.dev9483.app93579;

final class ProgressRunnable147 implements Runnable {
	final Radio147 radio;

	ProgressRunnable147(Radio147 radio) {
		this.radio = radio;
	}

	public final void run() {
		if (this.radio.audioService == null) {
			// With no service bound there is no update and no repost, so the loop ends here.
			return;
		}
		if (this.radio.seekBar != null) {
			int position = this.radio.audioService.getPosition();
			if (position != -1) {
				this.radio.seekBar.setProgress(position);
				this.radio.setTimeText(TimeFormat.format(position));
			} else {
				// A position of -1 is still passed to the seek bar, while the text shows 0:00.
				this.radio.seekBar.setProgress(position);
				this.radio.setTimeText("0:00");
			}
			if (this.radio.audioService.isPlaying()) {
				this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000);
			}
		} else {
			int position = this.radio.audioService.getPosition();
			if (position != -1) {
				this.radio.setTimeText(TimeFormat.format(position));
			} else {
				this.radio.setTimeText("0:00");
			}
			if (this.radio.audioService.isPlaying()) {
				this.radio.timeCurrentView.postDelayed(this.radio.positionUpdater, 1000);
			}
		}
	}
}
