/*
 * Turns a metadata result for one track into the Radio164 track-info dialog. It first removes the
 * progress dialog and clears the pending task. It then fills the info fields, resets the saved
 * scroll, sets the showing flag and shows the dialog.
 */
package com.mivorio.dev9483.app93579;

/**
 * Displays artist, album and year information for a track.
 */
final class InfoResultCallback164 implements MetadataCallback {
	private final Radio164 activity;
	private final AudioItem track;
	
    InfoResultCallback164(Radio164 activity, AudioItem track) {
    	this.activity = activity;
    	this.track = track;
    }
    
    @Override
	public void onMetadataLoaded(MetadataInfo result)
	{
		activity.removeDialog(Radio164.DIALOG_GETTING_TRACK_INFO);
        
        Radio164.clearTrackInfoTask(activity);
        activity.trackInfoTitle = track.getTitle();
		// A null result leaves artist, album and year empty rather than keeping the last lookup's
		// values.
		if (result != null) {
			activity.trackInfoArtist = result.getArtist();
			activity.trackInfoAlbum = result.getAlbum();
			activity.trackInfoYear = result.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		// Metadata carries no stream stats, so that field is emptied and earlier stats text is not
		// shown.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = track.getDescription();
		Radio164.resetTrackInfoScroll(activity);
		activity.showingTrackInfo = true;
		Radio164.clearTrackInfoItem(activity);
        activity.showDialog(Radio164.DIALOG_TRACK_INFO);
    }
}
