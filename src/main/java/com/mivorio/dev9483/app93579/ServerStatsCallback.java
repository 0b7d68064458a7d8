/*
 * Receives server listener stats for an item and turns them into the track info dialog. It removes
 * the loading dialog, clears the pending task, fills Radio144's track info fields, and then shows
 * the dialog.
 */
package com.mivorio.dev9483.app93579;

final class ServerStatsCallback implements ShareTargetListener {
    final Radio144 radio;
    final AudioItem item;

    ServerStatsCallback(Radio144 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onStatsLoaded(ListenerStats stats) {
        String lineSeparator;
        this.radio.removeDialog(Radio144.DIALOG_GETTING_TRACK_INFO);
        Radio144.clearTrackInfoTask(this.radio);
        // null and ListenerStats.empty() both mean no stats. empty() is compared by reference. Only
        // the title is shown and the server text is empty.
        if ((stats == null) || (stats == ListenerStats.empty())) {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        } else {
            // For example, title "Station" and song "Hits" give "Station", two line separators,
            // then "Hits". An empty song title leaves only the item title.
            lineSeparator = System.getProperty("line.separator");
            if (stats.getSongTitle().length() > 0)
                this.radio.trackInfoTitle = (this.item.getTitle() + lineSeparator + lineSeparator + stats.getSongTitle());
            else
                this.radio.trackInfoTitle = this.item.getTitle();
            // A non-zero status reads as online. For example, 12 current and 9 unique listeners
            // read "Current Listeners: 12 (9 unique)".
            this.radio.trackInfoShoutcast = ((stats.getStatus() != 0 ? "Status: online" : "Status: offline") + lineSeparator + "Current Listeners: " + stats.getCurrentListeners() + " (" + stats.getUniqueListeners() + " unique)" + lineSeparator + "Peak Listeners: " + stats.getPeakListeners() + lineSeparator + "Max Listeners: " + stats.getMaxListeners() + lineSeparator + "Bitrate: " + stats.getBitrate());
        }
        // Stats carry no artist, album or year, so these are blanked, overwriting values from an
        // earlier track.
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        Radio144.resetTrackInfoScroll(this.radio);
        this.radio.showingTrackInfo = true;
        // The item is cleared before the dialog is shown.
        Radio144.clearTrackInfoItem(this.radio);
        this.radio.showDialog(Radio144.DIALOG_TRACK_INFO);
    }
}
