/*
 * Calls setActive(true) on the held Youtube11326 object each time the action fires.
 */
package com.mivorio.dev9483.app93579;

final class YoutubeRefreshListener implements YoutubeAction {
	final Youtube11326 youtube;

	YoutubeRefreshListener(Youtube11326 youtube) {
		this.youtube = youtube;
	}

	@Override
	public final void onAction() {
		this.youtube.setActive(true);
	}
}
