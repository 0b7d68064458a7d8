/*
 * Mirrors the audio service onto the Radio145 activity. STATE_CHANGED sets the play/pause buttons,
 * blink timer, seek bar, time text and title for each PlayerState, then redraws the list.
 * POSITION_CHANGED moves the seek bar and time, while NOW_PLAYING_TEXT_CHANGED and ERROR set the
 * title. Each branch reads and writes the activity's fields directly (seekBar, blinkTimer,
 * currentTimeView, statusText, audioService), and the playlist check runs again for every
 * broadcast.
 */
package com.mivorio.dev9483.app93579;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Updates the controls from audio service broadcasts. Every broadcast is ignored unless the
 * service is playing this activity's playlist.
 */
public class Radio145AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * Set once in the constructor, and every branch works on this activity's fields.
	 */
	final Radio145 activity;
	
	public Radio145AudioServiceReceiver(Radio145 activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		if(activity.isPlayingThisPlaylist())
		{
			// Actions are compared by exact string, and any other action falls through every
			// branch.
			if("com.mivorio.dev9483.app93579.broadcast.STATE_CHANGED".equals(action))
			{
				String serviceStateString = intent.getStringExtra("com.mivorio.dev9483.app93579.extra.STATE");
				// valueOf throws when the STATE extra is missing or is not a PlayerState name.
				switch(PlayerState.valueOf(serviceStateString))
				{
				// The title comes from the service's own now-playing text, not from the intent,
				// and it is kept if no service is bound. The seek bar and time restart at zero for
				// the new track.
				case Preparing:
					if(activity.audioService != null)
					{
						activity.setTrackTitle(
								activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					
					if(activity.blinkTimer != null &&
							activity.currentTimeView != null)
					{
						// The blink timer runs only while paused. Every other state stops it
						// and keeps the time visible.
						activity.blinkTimer.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					
					// Clear seekbar in case top of list is visible
					if(activity.seekBar != null)
					{
						activity.seekBar.setProgress(0);
					}	
					activity.setCurrentTime("0:00");
					break;
				// The seek bar may not have been looked up yet, so it is found by id here.
				// Preparing and POSITION_CHANGED skip a null bar instead.
				case Stopped:
					// Clear seekbar in case top of list is visible
					if(activity.seekBar == null)
					{
						activity.seekBar = 
							(SeekBar) activity.findViewById(R.id.seekbar);
					}
					if(activity.seekBar != null)
					{
						activity.seekBar.setProgress(0);
					}
					
					activity.setCurrentTime("0:00");
					
					activity.updatePlayPauseButtons(false);
					
					if(activity.blinkTimer != null &&
							activity.currentTimeView != null)
					{
						activity.blinkTimer.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}

					// On stop, any status other than the no_track placeholder is cleared.
					if(activity.statusText != null &&
							activity.statusText.equals(
									activity.getString(R.string.no_track)) == false)
					{
						// Clear the old status message
						activity.setTrackTitle(""); 
					}
					break;
				// The title is rebuilt by refreshNowPlaying rather than taken from the intent.
				case Playing:
					activity.refreshNowPlaying();

					activity.updatePlayPauseButtons(true);
					
					if(activity.blinkTimer != null &&
							activity.currentTimeView != null)
					{
						activity.blinkTimer.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				// While paused, the time view's visibility is left to the blink timer.
				case Paused:
					activity.updatePlayPauseButtons(false);
					
					if(activity.blinkTimer != null)
					{
						activity.blinkTimer.start();
					}
					break;
				default:
					break;
				}
				// The list is redrawn after every state change so its rows reflect the new state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if(adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if("com.mivorio.dev9483.app93579.broadcast.POSITION_CHANGED".equals(action))
			{
				// Position in milliseconds, or 0 when the extra is missing.
				int serviceMsec = intent.getIntExtra("com.mivorio.dev9483.app93579.extra.SEEK_POSITION", 0);
				// Progress takes the raw milliseconds, e.g. 90500 sets progress 90500. The time
				// text is set in both branches.
				if(activity.seekBar != null)
				{
					activity.seekBar.setProgress(serviceMsec);
					activity.setCurrentTime(TimeFormat.format(serviceMsec));
				}
				else
				{
					activity.setCurrentTime(TimeFormat.format(serviceMsec));
				}
			}
			else if("com.mivorio.dev9483.app93579.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String nowPlayingText = 
					intent.getStringExtra("com.mivorio.dev9483.app93579.extra.NOW_PLAYING_TEXT");
				
				// Empty text shows no_track. While the service is stopped, new text is blanked
				// unless the status is already the placeholder.
				if(nowPlayingText == null || nowPlayingText.length() == 0)
				{
					nowPlayingText = activity.getString(R.string.no_track);
				}
				else if(activity.audioService != null &&
						activity.audioService.getState() == 
							PlayerState.Stopped &&
						activity.statusText != null &&
						activity.statusText.equals(
								activity.getString(R.string.no_track)) == false)
				{
					// Clear the old status message
					nowPlayingText = "";
				}
				activity.setTrackTitle(nowPlayingText);
			}
			else if("com.mivorio.dev9483.app93579.broadcast.TRACK_CHANGED".equals(action))
			{
				// Nothing to do when the track changes.
			}
			else if("com.mivorio.dev9483.app93579.broadcast.ERROR".equals(action))
			{
				String message = 
					intent.getStringExtra("com.mivorio.dev9483.app93579.extra.ERROR_MESSAGE");
				// A missing message leaves the current title in place.
				if(message != null)
				{
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
