/*
 * Shows the track info dialog from the item's title and description alone. It blanks the artist,
 * album, year and server fields so values left by an earlier track do not appear.
 */
package com.mivorio.dev9483.app93579;

final class ShowTrackInfoTask implements Runnable {
    final Radio144 radio;
    final AudioItem item;

    ShowTrackInfoTask(Radio144 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        // The loading dialog is removed and the task and item are cleared before the fields are
        // filled and the dialog is shown.
        this.radio.removeDialog(Radio144.DIALOG_GETTING_TRACK_INFO);
        Radio144.clearTrackInfoTask(this.radio);
        Radio144.clearTrackInfoItem(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        Radio144.resetTrackInfoScroll(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(Radio144.DIALOG_TRACK_INFO);
    }
}
