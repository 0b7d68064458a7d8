/*
 * Turns listener stats for one stream into the Radio423 track-info dialog. The progress dialog is
 * removed and the pending task cleared first. Then the title and a multi-line stats block are
 * built, the metadata fields emptied, the scroll reset and the dialog shown. Null or the empty
 * stats instance gives just the track title and no stats text.
 */
package com.mivorio.dev9483.app93579;

/**
 * Displays stream status information for a track.
 */
final class TrackInfoCallback423 implements ShareTargetListener {
	private final Radio423 activity;
	private final AudioItem track;
	
	TrackInfoCallback423(Radio423 activity, AudioItem track) {
		this.activity = activity;
		this.track = track;
	}
	
	@Override
	public void onStatsLoaded(ListenerStats stats) {
	    activity.removeDialog(Radio423.DIALOG_GETTING_TRACK_INFO);

		Radio423.clearTrackInfoTask(activity);
		// The empty case is detected by comparing references with ListenerStats.empty().
		if ((stats != null) && (stats != ListenerStats.empty())) {
			String eol = System.getProperty("line.separator");
			String spinText = stats.getSongTitle();
			// A non-empty song title follows a blank line, e.g. "Station", "" and "Song" on three
			// lines.
			if (spinText.length() > 0) {
				activity.trackInfoTitle = track.getTitle() + eol + eol + spinText;
			} else {
			    activity.trackInfoTitle = track.getTitle();
			}

			StringBuilder sb = new StringBuilder();
			// Any non-zero status counts as online; zero alone means offline.
			if (stats.getStatus() != 0) {
				sb.append("Status: online");
			} else {
				sb.append("Status: offline");
			}
			sb.append(eol).append("Current Listeners: ").append(stats.getCurrentListeners());
			sb.append(" (").append(stats.getUniqueListeners()).append(" unique)").append(eol);
			sb.append("Peak Listeners: ").append(stats.getPeakListeners()).append(eol);
			sb.append("Max Listeners: ").append(stats.getMaxListeners()).append(eol);
			sb.append("Bitrate: ").append(stats.getBitrate());
			activity.trackInfoShoutcast = sb.toString();
		} else {
		    activity.trackInfoTitle = track.getTitle();
		    activity.trackInfoShoutcast = "";
		}

		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = track.getDescription();
		Radio423.resetTrackInfoScroll(activity);
		activity.showingTrackInfo = true;
		Radio423.clearTrackInfoItem(activity);
		activity.showDialog(Radio423.DIALOG_TRACK_INFO);
	}
}
