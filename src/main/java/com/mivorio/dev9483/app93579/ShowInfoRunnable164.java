/*
 * Shows the Radio164 track-info dialog for a track using only its title and description. It
 * removes the progress dialog and clears the pending task and item. Artist, album, year and stats
 * are emptied so no earlier lookup's values remain.
 */
package com.mivorio.dev9483.app93579;

/**
 * Shows the track info dialog with only the title and description.
 */
final class ShowInfoRunnable164 implements Runnable {
	private final Radio164 activity;
	private final AudioItem track;
	
	ShowInfoRunnable164(Radio164 activity, AudioItem track) {
		this.activity = activity;
		this.track = track;
	}
	
	@Override
	public void run() {
		activity.removeDialog(Radio164.DIALOG_GETTING_TRACK_INFO);
		Radio164.clearTrackInfoTask(activity);
		Radio164.clearTrackInfoItem(activity);
        activity.trackInfoTitle = track.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = track.getDescription();
        Radio164.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(Radio164.DIALOG_TRACK_INFO);		
	}
}
