/*
 * Mirrors audio service broadcasts onto a Radio147 screen, but only while that screen's playlist
 * is the one playing. State changes reset or refresh the title, the play/pause buttons, the seek
 * bar, the time text and the pause blink, and then redraw the list. Position changes move the seek
 * bar and the time text, and now-playing text and error messages replace the title. The receiver
 * reads and writes the activity's fields directly, and many of those fields can be null, so they
 * are checked before use.
 */
package com.mivorio.dev9483.app93579;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio147AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views and service fields this receiver updates; it is set once in the
     * constructor.
     */
    final Radio147 radio;

    public Radio147AudioServiceReceiver(Radio147 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Every broadcast is dropped unless radio.isPlaylistPlaying() returns true, so playback of
        // another playlist never touches these views.
        if (radio.isPlaylistPlaying()) {
            if ("com.mivorio.dev9483.app93579.broadcast.STATE_CHANGED".equals(action)) {
                String value = intent.getStringExtra("com.mivorio.dev9483.app93579.extra.STATE");
                // The STATE extra must be the exact name of a PlayerState constant; valueOf throws
                // for null or for any other string.
                PlayerState state = PlayerState.valueOf(value);
                switch (state) {
                    // Preparing a new track shows its title from the service when one is bound and
                    // switches to the pause button. It also ends any pause blink with the time
                    // left visible and resets the seek bar and the time text to the start.
                    case Preparing:
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayPauseButtons(true);
                        if (radio.blinkTimer != null && radio.timeCurrentView != null) {
                            radio.blinkTimer.stop();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;
                    case Playing: {
                        radio.updateNowPlaying();
                        radio.updatePlayPauseButtons(true);
                        if (radio.blinkTimer != null && radio.timeCurrentView != null) {
                            radio.blinkTimer.stop();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    // Paused starts the blink timer instead of stopping it, so the time display
                    // flashes until a later Playing, Preparing or Stopped state stops it.
                    case Paused:
                        radio.updatePlayPauseButtons(false);
                        if (radio.blinkTimer != null) {
                            radio.blinkTimer.start();
                        }
                        break;
                    case Stopped:
                        // The seek bar may not have been looked up yet, so Stopped finds it in the
                        // layout before resetting it to 0.
                        if (radio.seekBar == null) {
                            radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        radio.updatePlayPauseButtons(false);
                        if (radio.blinkTimer != null && radio.timeCurrentView != null) {
                            radio.blinkTimer.stop();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked only when it is not already the no-track text; if
                        // it shows the no-track text, that text stays.
                        if (radio.statusText != null && !radio.statusText.equals(
                                radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // After any state change the list is redrawn so its rows reflect the new state;
                // this is skipped when no adapter is set yet.
                BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev9483.app93579.broadcast.POSITION_CHANGED".equals(action)) {
                // The time text follows the position even when there is no seek bar, and a missing
                // SEEK_POSITION extra counts as 0.
                if (radio.seekBar != null) {
                    int pos = intent.getIntExtra("com.mivorio.dev9483.app93579.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(pos);
                    radio.setTimeText(TimeFormat.format(pos));
                } else {
                    int pos = intent.getIntExtra("com.mivorio.dev9483.app93579.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormat.format(pos));
                }
            } else if ("com.mivorio.dev9483.app93579.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev9483.app93579.extra.NOW_PLAYING_TEXT");
                // A null or empty text shows the no-track string. Non-empty text becomes an empty
                // title when the service is stopped and the current title is not the no-track
                // string, which matches the blanking done in the Stopped state.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = radio.getString(R.string.no_track);
                } else {
                    if (radio.audioService != null) {
                        if (radio.audioService.getState() == PlayerState.Stopped) {
                            if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                                nowPlaying = "";
                            }
                        }
                    }
                }
                radio.setTrackTitle(nowPlaying);
            } else if ("com.mivorio.dev9483.app93579.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev9483.app93579.broadcast.ERROR".equals(action)) {
                 // An error broadcast without a message leaves the title unchanged.
                 String msg = intent.getStringExtra("com.mivorio.dev9483.app93579.extra.ERROR_MESSAGE");
                 if (msg != null) {
                     radio.setTrackTitle(msg);
                 }
            }
        }
    }
}
