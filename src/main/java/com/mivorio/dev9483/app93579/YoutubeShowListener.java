/*
 * Calls setActive(true) on the held Youtube11325 object each time the action fires.
 */
package com.mivorio.dev9483.app93579;

final class YoutubeShowListener implements YoutubeAction {
	final Youtube11325 youtube;

	YoutubeShowListener(Youtube11325 youtube) {
		this.youtube = youtube;
	}

	@Override
	public final void onAction() {
		this.youtube.setActive(true);
	}
}
