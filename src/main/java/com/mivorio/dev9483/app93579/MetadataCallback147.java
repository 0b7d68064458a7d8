/*
 * Takes the metadata loaded for an item and shows the track-info dialog with it. A null meta
 * leaves artist, album and year blank. The Shoutcast text is always blanked, and the description
 * comes from the item. The pending item is cleared only after the fields are filled, just before
 * showDialog.
 */
package com.mivorio.dev9483.app93579;

final class MetadataCallback147 implements MetadataCallback {
	final Radio147 radio;
	final AudioItem item;

	MetadataCallback147(Radio147 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	public final void onMetadataLoaded(final MetadataInfo meta) {
		this.radio.removeDialog(Radio147.GETTING_TRACK_INFO);
		Radio147.clearTrackInfoTask(this.radio);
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
		Radio147.resetTrackInfoScroll(this.radio);
		this.radio.showingTrackInfo = true;
		Radio147.clearTrackInfoItem(this.radio);
		this.radio.showDialog(Radio147.TRACK_INFO_DIALOG);
	}
}
