/*
 * Calls setActive(true) on the held Youtube11328 object each time the action fires.
 */
package com.mivorio.dev9483.app93579;

final class YoutubeStopListener implements YoutubeAction {
	final Youtube11328 youtube;

	YoutubeStopListener(Youtube11328 youtube) {
		this.youtube = youtube;
	}

	@Override
	public final void onAction() {
		this.youtube.setActive(true);
	}
}
