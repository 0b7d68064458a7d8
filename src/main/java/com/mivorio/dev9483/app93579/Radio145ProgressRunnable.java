/*
 * Updates the seek bar and elapsed-time text from the audio service position. While playing, it
 * reposts itself one second later, so it keeps ticking until playback stops.
 */
package com.mivorio.dev9483.app93579;

final class Radio145ProgressRunnable implements Runnable {
	final Radio145 radio;
	
	Radio145ProgressRunnable(Radio145 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				int pos = radio.audioService.getPosition();
				// A position of -1 shows "0:00", but the seek bar is still given -1.
				if (pos != -1) {
					radio.seekBar.setProgress(pos);
					radio.setCurrentTime(TimeFormat.format(pos));
				} else {
					radio.seekBar.setProgress(pos);
					radio.setCurrentTime("0:00");
				}
				
				if (radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.positionRunnable, 1000);
				}
			} else {
				int pos = radio.audioService.getPosition();
				if (pos != -1) {
					radio.setCurrentTime(TimeFormat.format(pos));
				} else {
					radio.setCurrentTime("0:00");
				}
				
				if (radio.audioService.isPlaying()) {
					radio.currentTimeView.postDelayed(radio.positionRunnable, 1000);
				}
			}
		}
	}
}
