/*
 * Takes the metadata loaded for an item and shows the track-info dialog with it. A null meta
 * leaves artist, album and year blank. The Shoutcast text is always blanked, and the description
 * comes from the item. The pending item is cleared only after the fields are filled, just before
 * showDialog.
 */
package com.mivorio.dev9483.app93579;

final class MetadataCallback146 implements MetadataCallback {
	final Radio146 radio;
	final AudioItem item;

	MetadataCallback146(Radio146 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	public final void onMetadataLoaded(final MetadataInfo meta) {
		this.radio.removeDialog(Radio146.sDialogId_GettingTrackInfo);
		Radio146.clearTrackInfoTask(this.radio);
		this.radio.trackInfoTitle = this.item.getTitle();
		if (meta != null) {
			this.radio.trackInfoArtist = meta.getArtist();
			this.radio.trackInfoAlbum = meta.getAlbum();
			this.radio.trackInfoYear = meta.getYear();
		} else {
			this.radio.trackInfoArtist = "";
			this.radio.trackInfoAlbum = "";
			this.radio.trackInfoYear = "";
		}
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		Radio146.resetTrackInfoScroll(this.radio);
		this.radio.showingTrackInfo = true;
		Radio146.clearTrackInfoItem(this.radio);
		this.radio.showDialog(Radio146.sDialogId_TrackInfo);
	}
}
