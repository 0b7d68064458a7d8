/*
 * A runnable that refreshes the elapsed time, and the seek bar when present, from the audio
 * service's position. While playback continues it reposts itself every second.
 */
package com.mivorio.dev9483.app93579;

final class ProgressUpdater implements Runnable {
	final Radio144 radio;

	ProgressUpdater(Radio144 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (this.radio.audioService != null)
			if (this.radio.seekBar != null) {
				int position = this.radio.audioService.getPosition();
				// A position of -1 still goes to the seek bar as-is, but the text shows "0:00".
				if (position != -1) {
					this.radio.seekBar.setProgress(position);
					this.radio.setElapsedTime(TimeFormat.format(position));
				} else {
					this.radio.seekBar.setProgress(position);
					this.radio.setElapsedTime("0:00");
				}
				// Rescheduling stops once playback stops, so the loop must be posted again to
				// resume.
				if (this.radio.audioService.isPlaying())
					this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
			} else {
				// Without a seek bar, only the text is updated and the repost goes through
				// timeCurrentView, which must be non-null here.
				int position = this.radio.audioService.getPosition();
				if (position != -1)
					this.radio.setElapsedTime(TimeFormat.format(position));
				else
					this.radio.setElapsedTime("0:00");
				if (this.radio.audioService.isPlaying())
					this.radio.timeCurrentView.postDelayed(this.radio.positionUpdater, 1000L);
			}
	}
}
