/*
 * Opens the track-info dialog once metadata arrives. It removes the loading dialog and clears the
 * pending task. It then fills radio's track-info fields from the item and the metadata, clears the
 * pending item, and shows the dialog.
 */
package com.mivorio.dev9483.app93579;

final class TrackInfoCallback implements MetadataCallback
{
	final Radio423 radio;
	final AudioItem item;

	TrackInfoCallback(final Radio423 radio, final AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(MetadataInfo metadata)
	{
		radio.removeDialog(Radio423.DIALOG_GETTING_TRACK_INFO);
		Radio423.clearTrackInfoTask(radio);
		
		radio.trackInfoTitle = item.getTitle();

		// A null result blanks artist, album and year, so values left from an earlier track are
		// not shown.
		if (metadata != null)
		{
			radio.trackInfoArtist = metadata.getArtist();
			radio.trackInfoAlbum = metadata.getAlbum();
			radio.trackInfoYear = metadata.getYear();
		}
		else
		{
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}

		radio.trackInfoShoutcast = "";

		radio.trackInfoDescription = item.getDescription();

		Radio423.resetTrackInfoScroll(radio);
		// Set before showDialog; TrackInfoCancelListener and TrackInfoDismissListener clear it
		// again.
		radio.showingTrackInfo = true;
		Radio423.clearTrackInfoItem(radio);
		radio.showDialog(Radio423.DIALOG_TRACK_INFO);
	}
}
