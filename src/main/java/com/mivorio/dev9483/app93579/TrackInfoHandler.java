/*
 * Receives loaded metadata for an item and fills Radio144's track info fields from it and from the
 * item. It then removes the loading dialog, clears the task and item, and shows the track info
 * dialog.
 */
package com.mivorio.dev9483.app93579;

final class TrackInfoHandler implements MetadataCallback {
    final Radio144 radio;
    final AudioItem item;

    TrackInfoHandler(Radio144 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(MetadataInfo result) {
        this.radio.removeDialog(Radio144.DIALOG_GETTING_TRACK_INFO);
        Radio144.clearTrackInfoTask(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null result leaves artist, album and year blank rather than failing.
        if (result != null) {
            this.radio.trackInfoArtist = result.getArtist();
            this.radio.trackInfoAlbum = result.getAlbum();
            this.radio.trackInfoYear = result.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        // Metadata has no server stats, so the server text is cleared.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        Radio144.resetTrackInfoScroll(this.radio);
        this.radio.showingTrackInfo = true;
        Radio144.clearTrackInfoItem(this.radio);
        this.radio.showDialog(Radio144.DIALOG_TRACK_INFO);
    }
}
