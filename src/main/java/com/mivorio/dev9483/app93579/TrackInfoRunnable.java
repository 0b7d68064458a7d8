/*
 * Opens the track-info dialog without metadata. It removes the loading dialog, clears the pending
 * task and item, and takes the title and description from the item. Artist, album, year and
 * shoutcast are left blank.
 */
package com.mivorio.dev9483.app93579;

final class TrackInfoRunnable implements Runnable
{
	final Radio423 radio;
	final AudioItem item;

	TrackInfoRunnable(final Radio423 radio, final AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(Radio423.DIALOG_GETTING_TRACK_INFO);
		Radio423.clearTrackInfoTask(radio);
		Radio423.clearTrackInfoItem(radio);

		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();

		Radio423.resetTrackInfoScroll(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(Radio423.DIALOG_TRACK_INFO);
	}
}
