/*
 * Refreshes the Radio164 progress bar and time text from the service position. While playing, it
 * reposts itself one second later, on the bar or, without a bar, on the time view. This forms a
 * polling loop that ends once playback stops or the service is gone.
 */
package com.mivorio.dev9483.app93579;

/**
 * Updates progress and on-screen time display.
 */
final class ProgressUpdater164 implements Runnable {
	private final Radio164 activity;

	ProgressUpdater164(Radio164 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.audioService == null) {
			return;
		}
		
		if (activity.progressBar != null) {
			int ms = activity.audioService.getPosition();
			// A position of -1 shows "0:00"; the bar still receives -1 unchanged.
			if (ms != -1) {
				activity.progressBar.setProgress(ms);
				activity.setTimeText(TimeFormat.format(ms));
			} else {
				activity.progressBar.setProgress(ms);
				activity.setTimeText("0:00");
			}

			if (activity.audioService.isPlaying()) {
				activity.progressBar.postDelayed(activity.progressUpdater, 1000);
			}
		} else {
			int ms = activity.audioService.getPosition();
			if (ms != -1) {
				activity.setTimeText(TimeFormat.format(ms));
			} else {
				activity.setTimeText("0:00");
			}

			if (activity.audioService.isPlaying()) {
				activity.timeView.postDelayed(activity.progressUpdater, 1000);
			}
		}
	}
}
