/*
 * Shows the track-info dialog for an item using only its own title and description, after removing
 * the loading dialog and clearing the pending task and item.
 */
package com.mivorio.dev9483.app93579;

final class Radio145InfoDialogRunnable implements Runnable {
	final Radio145 radio;
	final AudioItem item;
	
	Radio145InfoDialogRunnable(Radio145 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void run() {
		// remove the loading dialog
		radio.removeDialog(Radio145.GETTING_TRACK_INFO_DIALOG);
		Radio145.clearTrackInfoTask(radio);
		
		Radio145.clearTrackInfoItem(radio);
		
		radio.trackInfoTitle = item.getTitle();
		// Artist, album, year and stream stats are blanked so values from an earlier lookup don't
		// show.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		
		radio.trackInfoDescription = item.getDescription();
		
		Radio145.resetTrackInfoScroll(radio);
		
		radio.showingTrackInfo = true;
		// show the info dialog
		radio.showDialog(Radio145.TRACKINFO_DIALOG);
	}
}
