/*
 * Builds and shows the track-info dialog for a stream from loaded listener statistics. With usable
 * stats, the song title follows the item title after a blank line, and the Shoutcast text lists
 * status, listener counts and bitrate. Without them only the item title is shown. Artist, album
 * and year are always blanked.
 */
package com.mivorio.dev9483.app93579;

final class StreamStatsCallback147 implements ShareTargetListener {
	final Radio147 radio;
	final AudioItem item;

	StreamStatsCallback147(Radio147 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	public final void onStatsLoaded(final ListenerStats stats) {
		this.radio.removeDialog(Radio147.GETTING_TRACK_INFO);
		Radio147.clearTrackInfoTask(this.radio);
		// Both null and the empty stats object count as no stats; the empty object is matched by
		// reference.
		if (stats != null && stats != ListenerStats.empty()) {
			String newLine = System.getProperty("line.separator");
			if (stats.getSongTitle().length() > 0) {
				this.radio.trackInfoTitle = this.item.getTitle() + newLine + newLine + stats.getSongTitle();
			} else {
				this.radio.trackInfoTitle = this.item.getTitle();
			}
			// Any non-zero status reads as online.
			this.radio.trackInfoShoutcast = (stats.getStatus() != 0 ? "Status: online" : "Status: offline")
					+ newLine + "Current Listeners: " + stats.getCurrentListeners() + " (" + stats.getUniqueListeners() + " unique)"
					+ newLine + "Peak Listeners: " + stats.getPeakListeners() + newLine + "Max Listeners: "
					+ stats.getMaxListeners() + newLine + "Bitrate: " + stats.getBitrate();
		} else {
			this.radio.trackInfoTitle = this.item.getTitle();
			this.radio.trackInfoShoutcast = "";
		}
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		Radio147.resetTrackInfoScroll(this.radio);
		this.radio.showingTrackInfo = true;
		Radio147.clearTrackInfoItem(this.radio);
		this.radio.showDialog(Radio147.TRACK_INFO_DIALOG);
	}
}
