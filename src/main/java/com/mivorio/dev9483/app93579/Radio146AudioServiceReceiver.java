/*
 * Mirrors the audio service onto the Radio146 screen. STATE_CHANGED sets the play buttons, blink
 * timer, seek bar, time text and title for each PlayerState, then redraws the list.
 * POSITION_CHANGED moves the seek bar and time, while NOW_PLAYING_TEXT_CHANGED and ERROR set the
 * title. All branches act on the screen's fields directly, and isPlaylistActive is checked again
 * for every broadcast, so a change of playlist takes effect at the next broadcast.
 */
package com.mivorio.dev9483.app93579;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Forwards AudioService broadcasts to the screen while the service plays this screen's playlist.
 * All broadcasts are ignored otherwise.
 */
public class Radio146AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Set once by the constructor, and every branch acts on this screen's fields.
     */
    final Radio146 radio;

    public Radio146AudioServiceReceiver(final Radio146 radio) {
        super();
        this.radio = radio;
    }

    @Override
	public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (radio.isPlaylistActive()) {
            // Actions are compared by exact string. TRACK_CHANGED and any unlisted action change
            // nothing.
            if ("com.mivorio.dev9483.app93579.broadcast.STATE_CHANGED".equals(action)) {
                String playerState = intent.getStringExtra("com.mivorio.dev9483.app93579.extra.STATE");
                // The STATE extra must be a PlayerState name. A null or unknown value makes
                // valueOf throw.
                switch (PlayerState.valueOf(playerState)) {
                // The title is refreshed through updateNowPlaying, not taken from the intent.
                case Playing:
                    radio.updateNowPlaying();
                    radio.updatePlayButtons(true);
                    if (radio.blinkTimer != null && radio.currentTimeView != null) {
                        radio.blinkTimer.stop();
                        radio.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    break;
                // Paused is the only state that starts the blink timer. The other states stop
                // it and leave the time view visible.
                case Paused:
                    radio.updatePlayButtons(false);
                    if (radio.blinkTimer != null) {
                        radio.blinkTimer.start();
                    }
                    break;
                case Stopped:
                    // The seek bar may not have been looked up yet, so it is found by id before
                    // the reset. Preparing skips a null bar instead.
                    if (radio.seekBar == null) {
                        radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
                    }
                    if (radio.seekBar != null) {
                        radio.seekBar.setProgress(0);
                    }
                    radio.setTimeText("0:00");
                    radio.updatePlayButtons(false);
                    if (radio.blinkTimer != null && radio.currentTimeView != null) {
                        radio.blinkTimer.stop();
                        radio.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    // On stop, any real title is cleared. The no_track placeholder is left as it
                    // is.
                    if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                        radio.setTrackTitle("");
                    }
                    break;
                // The title comes from the service's own getNowPlayingText and is kept when no
                // service is bound. The seek bar and time restart at zero for the track being
                // prepared.
                case Preparing:
                    if (radio.audioService != null) {
                        radio.setTrackTitle(radio.audioService.getNowPlayingText());
                    }
                    radio.updatePlayButtons(true);
                    if (radio.blinkTimer != null && radio.currentTimeView != null) {
                        radio.blinkTimer.stop();
                        radio.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    if (radio.seekBar != null) {
                        radio.seekBar.setProgress(0);
                    }
                    radio.setTimeText("0:00");
                    break;
                // Any other state only falls through to the list redraw below.
                default:
                    break;
                }
                // Rows are redrawn after every state change so the playing indicator follows the
                // player.
                BaseAdapter listAdapter = (BaseAdapter)radio.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev9483.app93579.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek bar is updated only when it has already been looked up. The time text
                // is updated either way.
                if (radio.seekBar != null) {
                    // The value is in milliseconds, and 0 when the extra is missing. For example,
                    // 90500 sets progress 90500 and the time text to TimeFormat.format(90500).
                    final int seekPosition = intent.getIntExtra("com.mivorio.dev9483.app93579.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(seekPosition);
                    radio.setTimeText(TimeFormat.format(seekPosition));
                } else {
                    final int seekPosition = intent.getIntExtra("com.mivorio.dev9483.app93579.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormat.format(seekPosition));
                }
            } else if ("com.mivorio.dev9483.app93579.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev9483.app93579.extra.NOW_PLAYING_TEXT");
                // Empty text shows no_track. While stopped, a new text blanks a title that is not
                // already no_track.
                if (text == null || text.length() == 0) {
                    text = radio.getString(R.string.no_track);
                } else {
                    // False when no service is bound, so in that case the new text is shown as it
                    // is.
                    boolean stopped = radio.audioService != null && radio.audioService.getState() == PlayerState.Stopped;
                    if (stopped && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                        text = "";
                    }
                }
                radio.setTrackTitle(text);
            } else if ("com.mivorio.dev9483.app93579.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev9483.app93579.broadcast.ERROR".equals(action)) {
                // A missing message leaves the current title in place.
                final String errorMessage = intent.getStringExtra("com.mivorio.dev9483.app93579.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    radio.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
