/*
 * Calls setActive(true) on the held Youtube11324 object each time the action fires.
 */
package com.mivorio.dev9483.app93579;

final class YoutubeHideListener implements YoutubeAction {
	final Youtube11324 youtube;

	YoutubeHideListener(Youtube11324 youtube) {
		this.youtube = youtube;
	}

	@Override
	public final void onAction() {
		this.youtube.setActive(true);
	}
}
