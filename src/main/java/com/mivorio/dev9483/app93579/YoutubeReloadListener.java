/*
 * Calls setActive(true) on the held Youtube11327 object each time the action fires.
 */
package com.mivorio.dev9483.app93579;

final class YoutubeReloadListener implements YoutubeAction {
	final Youtube11327 youtube;

	YoutubeReloadListener(Youtube11327 youtube) {
		this.youtube = youtube;
	}

	@Override
	public final void onAction() {
		this.youtube.setActive(true);
	}
}
