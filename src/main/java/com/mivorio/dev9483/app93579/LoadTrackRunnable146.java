/*
 * Shows the track-info dialog for an item using only its title and description. It removes the
 * loading dialog, clears the pending task and item, blanks artist, album, year and Shoutcast text,
 * and resets the scroll. It sets showingTrackInfo before calling showDialog.
 */
package com.mivorio.dev9483.app93579;

final class LoadTrackRunnable146 implements Runnable {
	final Radio146 radio;
	final AudioItem item;

	LoadTrackRunnable146(Radio146 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	public final void run() {
		this.radio.removeDialog(Radio146.sDialogId_GettingTrackInfo);
		Radio146.clearTrackInfoTask(this.radio);
		Radio146.clearTrackInfoItem(this.radio);
		this.radio.trackInfoTitle = this.item.getTitle();
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		Radio146.resetTrackInfoScroll(this.radio);
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(Radio146.sDialogId_TrackInfo);
	}
}
