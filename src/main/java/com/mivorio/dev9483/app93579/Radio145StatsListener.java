/*
 * Callback for a listener-stats lookup that replaces the loading dialog with the track-info dialog
 * for the requested item. It fills the screen's track-info fields from the item. When stats
 * arrived, it adds the stream's song title and a multi-line summary. It then resets the scroll and
 * shows the dialog.
 */
package com.mivorio.dev9483.app93579;

final class Radio145StatsListener implements ShareTargetListener {
	final Radio145 radio;
	final AudioItem item;
	
	Radio145StatsListener(Radio145 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void onStatsLoaded(ListenerStats stats) {
		// with the info retrieved we can now remove the loading dialog and show
		// the info dialog
		radio.removeDialog(Radio145.GETTING_TRACK_INFO_DIALOG);
		Radio145.clearTrackInfoTask(radio);
		
		// A null result or the shared empty instance, compared by reference, counts as no stats:
		// the item title only and no summary.
		if (stats == null || stats == ListenerStats.empty()) {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		} else {
			String newLine = System.getProperty("line.separator");
			// Example: item title "A" and song title "B" give "A", a blank line, then "B"; an
			// empty song title leaves just "A".
			if (stats.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + newLine + newLine + stats.getSongTitle();
			} else { 
				radio.trackInfoTitle = item.getTitle();
			}
			
			StringBuilder sb = new StringBuilder();
			// Status 0 reads offline; any other value reads online.
			sb.append(stats.getStatus() == 0 ? "Status: offline" : "Status: online");
			sb.append(newLine);
			sb.append("Current Listeners: ").append(stats.getCurrentListeners());
			sb.append(" (").append(stats.getUniqueListeners())
				.append(" unique)");
			sb.append(newLine);
			sb.append("Peak Listeners: ").append(stats.getPeakListeners());
			sb.append(newLine);
			sb.append("Max Listeners: ").append(stats.getMaxListeners());
			sb.append(newLine);
			sb.append("Bitrate: ").append(stats.getBitrate());
			radio.trackInfoShoutcast = sb.toString();
		}

		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		
		Radio145.resetTrackInfoScroll(radio);
		
		radio.showingTrackInfo = true;
		Radio145.clearTrackInfoItem(radio);
		radio.showDialog(Radio145.TRACKINFO_DIALOG);
	}
}
