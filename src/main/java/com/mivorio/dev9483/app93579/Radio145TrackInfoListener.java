/*
 * Callback for a metadata lookup that replaces the loading dialog with the track-info dialog. It
 * fills artist, album and year from the result, and the title and description from the item.
 */
package com.mivorio.dev9483.app93579;

final class Radio145TrackInfoListener implements MetadataCallback {
	final Radio145 radio;
	final AudioItem item;
	
	Radio145TrackInfoListener(Radio145 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void onMetadataLoaded(MetadataInfo data) {
		// with the info retrieved we can now remove the loading dialog and show
		// the info dialog
		radio.removeDialog(Radio145.GETTING_TRACK_INFO_DIALOG);
		Radio145.clearTrackInfoTask(radio);
		
		radio.trackInfoTitle = item.getTitle();
		// A null result blanks the three metadata fields; stream stats are cleared in both cases.
		if (data != null) {
			radio.trackInfoArtist = data.getArtist();
			radio.trackInfoAlbum = data.getAlbum();
			radio.trackInfoYear = data.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		
		radio.trackInfoDescription = item.getDescription();
		
		Radio145.resetTrackInfoScroll(radio);
		
		radio.showingTrackInfo = true;
		Radio145.clearTrackInfoItem(radio);
		radio.showDialog(Radio145.TRACKINFO_DIALOG);
	}
}
