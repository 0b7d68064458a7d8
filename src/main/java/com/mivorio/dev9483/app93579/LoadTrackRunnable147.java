/*
 * Shows the track-info dialog for an item using only its title and description. It removes the
 * loading dialog, clears the pending task and item, blanks artist, album, year and Shoutcast text,
 * and resets the scroll. It sets showingTrackInfo before showDialog.
 */
package com.mivorio.dev9483.app93579;

final class LoadTrackRunnable147 implements Runnable {
	final Radio147 radio;
	final AudioItem item;

	LoadTrackRunnable147(Radio147 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	public final void run() {
		this.radio.removeDialog(Radio147.GETTING_TRACK_INFO);
		Radio147.clearTrackInfoTask(this.radio);
		Radio147.clearTrackInfoItem(this.radio);
		this.radio.trackInfoTitle = this.item.getTitle();
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		Radio147.resetTrackInfoScroll(this.radio);
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(Radio147.TRACK_INFO_DIALOG);
	}
}
