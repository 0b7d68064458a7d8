package com.mivorio.dev9483.app93579;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Radio145 extends SherlockListActivity implements OnClickListener
{
	/**
	 * Bundle key for the ListView state; it is saved in onSaveInstanceState, read in
	 * onRestoreInstanceState and applied in onResume.
	 */
	private static final String LIST_STATE = "listState";
	
	/**
	 * Keys inside AUDIO_ACTIVITY_PREFS; the values are enum names written with name() by
	 * applyPlaylistMode and applyRepeatMode.
	 */
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String REPEAT_MODE = "REPEAT_MODE";
	/**
	 * Keys into the instance-state bundle, written by onSaveInstanceState and read back in
	 * onCreate; PROGRESS_SHOWING carries the refreshInProgress flag.
	 */
	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
	private static final String PROGRESS_SHOWING = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String STATUS_TEXT = "StatusText";
	private static final String TRACK_INFO_SCROLL = "TrackInfoScrollY";
	
	/** Name of the shared preferences holding the playlist and repeat modes. */
	private static final String AUDIO_ACTIVITY_PREFS = "com.mivorio.dev9483.app93579.AudioActivity";
	
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int ABOUT_DIALOG = 0;
	static final int TRACKINFO_DIALOG = 2;
	static final int GETTING_TRACK_INFO_DIALOG = 3;
	
	/**
	 * File name given to the playlist manager for load, save and expand requests, so all three
	 * work on the same stored playlist.
	 */
	private static final String PLAYLIST_FILE = "Radio145_playlist.json";
	/**
	 * Asset folder of the bundled tracks; the expanders use it, and onPrepareDialog prefixes it to
	 * asset track names when no playlist folder is available.
	 */
	private static final String BUILTIN_PLAYLIST_FOLDER = "Radio145/radio_playlist_93579_9483_145";
	
	/**
	 * Resource array ids for the bundled tracks, used by Playlist.isExpandable, by
	 * PlaylistExpander.setTrackResources and as extras in the expand request.
	 */
	private static final int Radio145_TRACK_FILES_ARRAY_RESID = R.array.Radio145_track_files;
	private static final int Radio145_TRACK_TITLES_ARRAY_RESID = R.array.Radio145_track_titles;
	private static final int Radio145_TRACK_DESCRIPTIONS_ARRAY_RESID = R.array.Radio145_track_descriptions;
	private static final int Radio145_TRACK_TYPES_ARRAY_RESID = R.array.Radio145_track_types;
	
	/**
	 * The first three actions are requests sent to Radio145_PlaylistManager; the five broadcast
	 * actions after them are the replies that playlistManagerReceiver listens for.
	 */
	static final String Radio145_PLAYLIST_MANAGER_EXPAND_ACTION =
			"com.mivorio.dev9483.app93579.Radio145.PlaylistManager.action.EXPAND";
	static final String Radio145_PLAYLIST_MANAGER_SAVE_ACTION =
			"com.mivorio.dev9483.app93579.Radio145.PlaylistManager.action.SAVE";
	static final String Radio145_PLAYLIST_MANAGER_LOAD_ACTION =
			"com.mivorio.dev9483.app93579.Radio145.PlaylistManager.action.LOAD";
	static final String Radio145_PLAYLIST_MANAGER_LOADED_ACTION =
			"com.mivorio.dev9483.app93579.Radio145.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String Radio145_PLAYLIST_MANAGER_NOT_LOADED_ACTION =
			"com.mivorio.dev9483.app93579.Radio145.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String Radio145_PLAYLIST_MANAGER_SAVED_ACTION =
			"com.mivorio.dev9483.app93579.Radio145.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String Radio145_PLAYLIST_MANAGER_EXPANDED_ACTION =
			"com.mivorio.dev9483.app93579.Radio145.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String Radio145_PLAYLIST_MANAGER_ERROR_ACTION =
			"com.mivorio.dev9483.app93579.Radio145.PlaylistManager.broadcast.ERROR";
	
	/** Navigation index of this activity, or -1 if not yet looked up. */
	int activityIndex = -1;
	
	/**
	 * Last text shown by setTrackTitle; saved under STATUS_TEXT so onCreate can put it back after
	 * a restart.
	 */
	String statusText;
	
	/** The service started and bound for playback. */
	AudioService audioService;
	/** Set to true while bound to the audio service; false otherwise. */
	boolean serviceBound = false;
	/**
	 * True from a bindService call until onStop unbinds; onStart checks it together with
	 * serviceBound so a second bind is not issued while the first is still pending.
	 */
	private boolean serviceBinding = false;
	
	/** Toast used to display status messages. */
	private Toast statusToast = null;
	
	/**
	 * Inflated once by onCreateDialog for the info dialog, filled in onPrepareDialog, and read in
	 * onSaveInstanceState to record the scroll offset.
	 */
	private View trackInfoView;

	/** The current playlist. */
	Playlist playlist;
	
	boolean cacheServiceBound = false;

	AudioCacheService audioCacheService;

	/**
	 * The refresh action item, or null while the options menu has not been created or has no
	 * refresh action; showRefreshProgress and hideRefreshProgress swap its action view.
	 */
	private MenuItem refreshItem;
	
	/**
	 * Posted on currentTimeView with a 1000 ms delay by refreshNowPlaying while the service
	 * reports playing.
	 */
	Runnable positionRunnable = new Radio145ProgressRunnable(this);
	
	/**
	 * The running metadata lookup started in onPrepareDialog; onDestroy cancels it.
	 */
	Cancelable trackInfoTask;
	/**
	 * Result of Playlist.isExpandable for the bundled resources; it decides whether onCreate asks
	 * the manager to load the playlist and whether onStop saves it.
	 */
	private boolean playlistExpandable;
	SeekBar seekBar;
	private boolean configChanging;
	
	/**
	 * List state taken from the bundle in onRestoreInstanceState and held until onResume applies
	 * it, then cleared.
	 */
	private Parcelable listState;
	/**
	 * Set when progress was requested before refreshItem existed, so that onCreateOptionsMenu can
	 * show it once the item is created.
	 */
	private boolean refreshInProgress;
	/**
	 * Whether the options menu keeps the refresh item; true only when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	
	/**
	 * Track info state: the values shown in the info dialog, its scroll offset, and the item whose
	 * info is being fetched; all survive restarts through the instance-state bundle.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle; 
	String trackInfoArtist;
	String trackInfoAlbum; 
	String trackInfoYear; 
	String trackInfoShoutcast; 
	String trackInfoDescription;
	int trackInfoScrollY;
	AudioItem trackInfoItem;
	
	/**
	 * Cancelled and cleared in onStop.
	 */
	private Radio145CacheTask cacheTask;
	
	TextView currentTimeView;
	private TextView trackTitleView;

	private ImageView albumArtView;

	private ImageButton playButton;

	private ImageButton pauseButton;

	/**
	 * Read from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	private ImageButton stopButton;

	/**
	 * Feature switches read by the context and options menus; with these initial values the
	 * context menu offers track info and share, and the options menu drops the share-provider
	 * item.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = false;
	
	boolean blinkVisible = false;

	/** Handler into this thread's message queue. */
	private final Handler handler = new Handler();
	
	/** 
	 * Connection to the service used to control the audio.
	 */
	private ServiceConnection audioServiceConnection =
		new Radio145AudioServiceConnection(this);
	
	private ServiceConnection cacheServiceConnection =
			new Radio145CacheServiceConnection(this);

	/**
	 * Each receiver is registered in onStart only while its field is null and unregistered and
	 * nulled in onStop, which keeps registrations paired.
	 */
	private Radio145AudioServiceReceiver audioServiceReceiver;

	/**
	 * Added to list positions to turn them into playlist indices, e.g. position 2 with offset 0
	 * gives index 2.
	 */
	private int listOffset;

	private Radio145SetRingtoneReceiver setRingtoneReceiver;

	RepeatingTimer blinkTimer = 
		new RepeatingTimer(
				new Radio145BlinkRunnable(this));

	private Radio145PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * Set ringtone to the given position in the playlist.
	 * @param position The position of the track to set as ringtone.
	 * @param ringtoneType the type of ringtone to set
	 */
	private void setRingtone(int position, int ringtoneType)
	{
		// The ringtone service needs external storage mounted; otherwise a toast names the kind of
		// sound that could not be set.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			AudioItem track = null;
			if (playlist != null)
			{
				// An out-of-range position leaves track null and falls through to the
				// could-not-get-item toast.
				if(playlist.isValidIndex(position))
				{
					track = playlist.getItem(position);
				}
				if(track != null)
				{
					// Live streams have no file to copy, so they are rejected with a message
					// instead of being sent to the service.
					if (track.getSourceType().isLiveStream())
					{
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream, 
										ringtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG)
						.show();
					}
					else
					{
						// Hands the item, its playlist folder and the sound type to
						// SetRingtoneService; its outcome comes back as a RINGTONE_SET or ERROR
						// broadcast to setRingtoneReceiver.
						Intent intent = new Intent(
								Radio145.this, 
								SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev9483.app93579.SetRingtoneService.AUDIO_ITEM", track);
						intent.putExtra("com.mivorio.dev9483.app93579.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev9483.app93579.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
					.show();
				}
			}
			else
			{
				
				Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG)
				.show();
			}
		}
		else
		{
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage, 
							ringtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG)
			.show();

		}
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps in the current playlist, so
	 * the list keeps one adapter for the activity's life.
	 */
	void populateList(ListView list)
	{
		if(list != null)
		{
			if(getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(
						Radio145.this,
						playlist, R.layout.audio_list_row_radio145));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if(adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}

			// restore saved scroll position
			int currentIndex = -1;
			int currentTop = -1;
			// Reads listIndex and listTop written by savePlayerState into the activity's own
			// preferences, a different store from AUDIO_ACTIVITY_PREFS; with nothing saved both
			// default to 0 and the list shows its top row.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if(prefs != null)
			{
				currentIndex = prefs.getInt("listIndex", 0);
				currentTop = prefs.getInt("listTop", 0); 
				getListView().setSelectionFromTop(currentIndex, currentTop);
			}
		}
	}

	/**
	 * Determine if the given track has been downloaded to the cache.
	 * @param uri The track's URI.
	 * @return true if the cached file exists; false otherwise
	 */
	boolean isCached(String uri)
	{
		// The checks short-circuit, so getPath is only called with a connected service and a
		// non-empty URI.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Hand a newly loaded playlist to the audio service, keeping the current
	 * track and player state of the service's playlist where they still apply.
	 * @param newPlaylist The loaded playlist.
	 */
	void updateServicePlaylist(Playlist newPlaylist)
	{
		// Nothing happens unless both the service and the new playlist exist; with no old playlist
		// in the service, the new one is handed over unchanged.
		if(audioService != null && newPlaylist != null)
		{
			Playlist oldPlaylist = audioService.getPlaylist();
			if(oldPlaylist != null)
			{
				// Called before the comparisons and index lookups below, on every path that has an
				// old playlist.
				Playlist.clearCache();
				// When the service already holds this activity's playlist object, index matching
				// is skipped and only the player state is copied.
				if(!oldPlaylist.equals(playlist))
				{
					// A service playlist that is a different playlist from the loaded one is left
					// in place and the service is not updated.
					if(!oldPlaylist.isSamePlaylist(newPlaylist))
					{
						return;
					}
					// Find the current item in the new playlist
					int currentIndex = oldPlaylist.getCurrentIndex();
					// The old index is trusted only while it still points at the service's current
					// item; otherwise the item is searched in the new list, first by item and then
					// by URI. Example: old index 4 no longer matches, indexOf gives -1, indexOfUri
					// gives 2, so the new playlist's current index becomes 2.
					if(currentIndex == -1 ||
							!AudioItem.isSameItem(
									oldPlaylist.getItem(currentIndex),
									audioService.getCurrentItem()))
					{
						AudioItem currentItem = audioService.getCurrentItem();
						if(currentItem != null)
						{
							currentIndex = newPlaylist.indexOf(currentItem);
							if(currentIndex == -1)
							{
								// find by URI
								currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else
						{
							currentIndex = -1;
						}
					}
					// An index of -1 or out of range leaves the new playlist's own current index
					// untouched.
					if(newPlaylist.isValidIndex(currentIndex))
					{
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				// Copying the state keeps the service's playing, paused or stopped status on the
				// list it is about to receive.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}

	/**
	 * Set the playlist mode in this playlist, in the audio service's playlist,
	 * if there is one, and in shared preferences.
	 * @param newMode The new mode.
	 * @param message The message to display to the user or <code>null</code>
	 */
	private void applyPlaylistMode(PlaylistMode newMode, String message)
	{
		// The activity's playlist and the service's playlist can be separate objects, so the mode
		// is set on each one before it is persisted.
		if(playlist != null)
		{
			playlist.setPlaylistMode(newMode);
		}
		
		// Change the playlist in the audio service, if there is one
		Playlist servicePlaylist = null;
		if(audioService != null)
		{
			servicePlaylist = audioService.getPlaylist();
		}
		if(servicePlaylist != null)
		{
			servicePlaylist.setPlaylistMode(newMode);
		}
		
		SharedPreferences prefs = getSharedPreferences(AUDIO_ACTIVITY_PREFS, MODE_PRIVATE);
		if(prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null)
			{
				editor.putString(PLAYLIST_MODE, newMode.name());
				// commit writes synchronously, so the stored mode is current before the toast
				// appears.
				editor.commit();
			}
		}
		if(message != null && message.length() > 0)
		{
			showToast(message);
		}
	}

	/**
	 * Set the repeat mode in the audio service, if there is one,
	 * and in shared preferences.
	 * @param newMode The new mode.
	 * @param message The message to display to the user or <code>null</code>
	 */
	private void applyRepeatMode(RepeatMode newMode, String message)
	{
		// The mode goes to the service directly and to the activity's playlist, then is persisted
		// under REPEAT_MODE.
		if(audioService != null)
		{
			audioService.setRepeatMode(newMode);
		}
		if(playlist != null)
		{
			playlist.setRepeatMode(newMode);
		}
		
		SharedPreferences prefs = getSharedPreferences(AUDIO_ACTIVITY_PREFS, MODE_PRIVATE);
		if(prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null)
			{
				editor.putString(REPEAT_MODE, newMode.name());
				editor.commit();
			}
		}
		if(message != null && message.length() > 0)
		{
			showToast(message);
		}
	}
	
	/**
	 * One Toast is reused, so quick successive messages replace the visible text instead of
	 * queueing several toasts.
	 */
	private void showToast(String message)
	{
		if(message != null && message.length() > 0)
		{
			if(statusToast == null)
			{
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if(statusToast != null)
			{
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}
	
	/**
	 * Update the play/pause button visibility.
	 * @param isPlaying 
	 */
	void updatePlayPauseButtons(boolean isPlaying)
	{
		// A playing report only counts when the service holds this activity's playlist; otherwise
		// the play button is shown. Exactly one of the two buttons is left visible.
		if(isPlaying)
		{
			isPlaying = isPlayingThisPlaylist();
		}
		
		if(playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if(playButton != null)
		{
			if(isPlaying)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if(pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if(pauseButton != null)
		{
			if(isPlaying)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The playlist index is set before the playlist is handed to the service, so the service
	 * starts from the chosen track. The item is read from the adapter at the same position, so
	 * adapter and playlist must stay aligned.
	 */
	private void playTrack(int position)
	{
		if(playlist != null)
		{
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if(item != null)
		{
			// With no connected service nothing is sent, not even the play intent.
			if(audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				audioService.setAutoPlay(false);
				// The play intent carries the track index; autoplay is turned off on the service
				// first.
				Intent intent = new Intent(audioService.getPlayAction()).setPackage(getPackageName());
				intent.putExtra("com.mivorio.dev9483.app93579.extra.TRACK_INDEX", position);
				startService(intent);
				
				// Clearing the cached view makes refreshNowPlaying fetch the view and set the
				// now-playing title again, since it only sets the title when this field is null.
				trackTitleView = null;
				if(!serviceBound)
				{
					// Indicate that service is being bound.
					serviceBinding = true;
					// Binds with the same play intent; once connected, the connection object
					// handles the update, so refreshNowPlaying runs here only when already bound.
					bindService(
							intent,
							audioServiceConnection,
							BIND_AUTO_CREATE);
				}
				else
				{
					refreshNowPlaying();
				}
			}
		}
	}

	/**
	 * Set the current time display.
	 * 
	 * @param text The text to display.
	 */
	void setCurrentTime(String text)
	{
		if(currentTimeView == null)
		{
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if(currentTimeView != null)
		{
			currentTimeView.setText(text);
		}
	}

	/**
	 * Static setters that let the helper classes built with this activity change its fields.
	 */
	static void clearTrackInfoTask(Radio145 radio)
	{
		radio.trackInfoTask = null;
	}

	static void clearTrackInfoItem(Radio145 radio)
	{
		radio.trackInfoItem = null;
	}

	static void resetTrackInfoScroll(Radio145 radio)
	{
		radio.trackInfoScrollY = 0;
	}

	static void startBlinking(Radio145 radio)
	{
		radio.blinkTimer.start();
	}

	static void clearCacheState(Radio145 radio)
	{
		radio.audioCacheService = null;
	}

	static String getClientTag()
	{
		return Radio145.class.getName();
	}
	
	/** 
	 * Build a string describing the now-playing show.
	 * 
	 * @param item 
	 *            Current playlist item or <code>null</code> 
	 *            to return an empty string.
	 */
	private String buildNowPlayingText(AudioItem item)
	{
		// Returns the empty string for a null item. Example: title T, artist A, no album, year Y
		// gives the listening_to text, then " T (A, Y)", then the URI if the item's URI is
		// shareable.
		String nowPlaying = "";
		if(item != null)
		{
			nowPlaying = getString(R.string.listening_to);
			if(item.getTitle() != null && item.getTitle().length() > 0)
			{
				nowPlaying += " " + item.getTitle();
				
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean haveArtist = false;
				boolean haveAlbum = false;
				boolean haveYear = false;
				if(artist != null && artist.length() > 0)
				{
					haveArtist = true;
				}
				if(album != null && album.length() > 0)
				{
					haveAlbum = true;
				}
				if(year != null && year.length() > 0)
				{
					haveYear = true;
				}
				if(haveArtist || haveAlbum || haveYear)
				{
					// Add separator for artist, album, year
					nowPlaying += " (";
					if(haveArtist)
					{
						nowPlaying += artist;
						if(haveAlbum)
						{
							nowPlaying += ", " + album;
							if(haveYear)
							{
								nowPlaying += ", " + year;
							}
						}
						else
						{
							if(haveYear)
							{
								nowPlaying += ", " + year;
							}
						}
					}
					else if(haveAlbum)
					{
						nowPlaying += album;
						if(haveYear)
						{
							nowPlaying += ", " + year;
						}
					}
					else if(haveYear)
					{	
						nowPlaying += year;
					}
					nowPlaying += ")";
				}
				if(item.hasShareableUri())
				{
					if(nowPlaying.length() > 0)
					{
						nowPlaying += " ";
					}
					nowPlaying += item.getUri();
				}
			}
			else
			{
				// Without a title the URI is used instead; with neither a title nor a URI the
				// result falls back to the empty string.
				String fileName = item.getUri();
				if(fileName != null && fileName.length() > 0)
				{
					nowPlaying += " " + item.getUri();
				}
				else
				{
					nowPlaying = "";
				}
			}
		}
		return nowPlaying;
	}

	/**
	 * Only the three RingtoneManager types are accepted; any other value throws
	 * IllegalArgumentException, and context-menu groups 1 to 3 are the only callers that pass
	 * these values.
	 */
	private String ringtoneTypeName(int ringtoneType)
	{
		String typeName = null;
		switch(ringtoneType)
		{
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}

	/**
	 * The view is looked up once and cached; onStop and playTrack clear the cache, which forces a
	 * fresh lookup.
	 */
	void setTrackTitle(String title)
	{
		statusText = title;
		if(trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if(trackTitleView != null)
		{
			trackTitleView.setText(title);
		}
	}

	/**
	 * Start the Playlist Manager to expand the playlist.
	 * Show a progress bar.
	 */
	final void expandPlaylist()
	{
		// The expander is built without track resources here, and the resource ids travel as
		// extras instead, so the manager does the expansion. SAVE_AFTER_EXPANDING has the result
		// saved under PLAYLIST_FILE, and completion arrives as an EXPANDED or ERROR broadcast.
		Intent intent = new Intent(
				Radio145_PLAYLIST_MANAGER_EXPAND_ACTION,
				null, 
				this, 
				Radio145_PlaylistManager.class);
		
		PlaylistExpander playlistExpander = 
			new PlaylistExpander(this)
				.setFolder(BUILTIN_PLAYLIST_FOLDER)
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClassName(this.getClass().getName());
		Playlist newPlaylist = playlistExpander.build();
		if(newPlaylist != null)
		{
			intent.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.PLAYLIST", newPlaylist);
			intent.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.FILES_RES_ID", Radio145_TRACK_FILES_ARRAY_RESID);
			intent.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.TITLES_RES_ID", Radio145_TRACK_TITLES_ARRAY_RESID);
			intent.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.DESCRIPTIONS_RES_ID", Radio145_TRACK_DESCRIPTIONS_ARRAY_RESID);
			intent.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.TRACK_TYPES_RES_ID", Radio145_TRACK_TYPES_ARRAY_RESID);
			intent.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
			intent.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			
			showRefreshProgress();
		}
		else
		{
			// If the expander cannot build a playlist, the list is repopulated with the current
			// playlist so it stays usable.
			Toast.makeText(
					this, 
					"Unable to expand playlist.", 
					Toast.LENGTH_LONG)
			.show();
			
			populateList(getListView());
		}
	}
	
	/**
	 * Priority order: the activity's playlist, then the service, then SEQUENTIAL when neither
	 * exists.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode playlistMode = null;
		if(playlistMode == null)
		{
			if(playlist != null)
			{
				playlistMode = playlist.getPlaylistMode();
			}
			else
			{
				if(audioService != null)
				{
					playlistMode = audioService.getPlaylistMode();
				}
				else
				{
					playlistMode = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		return playlistMode;
	}
	
	/**
	 * Save scroll position and player state in preferences.
	 */
	private void savePlayerState()
	{
		// Stores the first visible row and its top pixel offset. Example: row 5 scrolled up by 30
		// px saves listIndex 5 and listTop -30, which populateList restores with
		// setSelectionFromTop(5, -30).
		int currentIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int currentTop = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if(prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null)
			{
				editor.putInt("listIndex", currentIndex);
				editor.putInt("listTop", currentTop);
				if(playlist != null)
				{
					// Player state and current index are stored only when a playlist exists; the
					// scroll values are always stored.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Determine if audio service is open *and* playing this activity's playlist.
	 * @return true if audio is playing; false otherwise
	 */
	final boolean isPlayingThisPlaylist()
	{
		// True whenever the service holds the same playlist, even when paused or stopped; callers
		// that need the playing state check isPlaying separately.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Build an Intent for use in sharing.
	 * @return the intent
	 */
	private Intent buildShareIntent()
	{
		String shareText = "";
		// Text comes first from the service's now-playing text, skipped when it equals the
		// no_track string, plus the shareable URI of the current item.
		if (audioService != null && audioService.hasCurrentTrack())
		{
			String status = audioService.getNowPlayingText();
			if(status != null && status.length() > 0 && status.equals(getString(R.string.no_track)) == false)
			{
				shareText = getString(R.string.listening_to);
				shareText += " " + status;
			}
			
			AudioItem currentItem = audioService.getCurrentItem();
			if(currentItem != null)
			{
				if(currentItem.hasShareableUri())
				{
					if(shareText.length() > 0)
					{
						shareText += " ";
					}
					shareText += currentItem.getUri();
				}
			}
		}
		else
		{
			// Without a current service track, the activity playlist's current item is described
			// through buildNowPlayingText.
			if(playlist != null)
			{
				// see if there is a current item
				int currentIndex = playlist.getCurrentIndex();
				if(currentIndex != -1)
				{
					AudioItem currentItem = playlist.getCurrentItem();
					// Build text describing item
					shareText = buildNowPlayingText(currentItem);
				}
			}
		}
		// If both sources give nothing, the text names the station title from ActivityNavigation.
		if(shareText.length() == 0)
		{
			// Fall back to the title of this activity
			String station = ActivityNavigation.getActivityTitle(this, activityIndex);
			shareText = getString(R.string.listening_to);
			shareText += " " + station;
		}
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);	
		shareIntent.setType("text/plain");
		shareIntent.putExtra(
				android.content.Intent.EXTRA_TEXT,
				shareText);
		
		return shareIntent;
	}

	/**
	 * Start showing the Please Wait progress indicator in the ActionBar.
	 */
	private void showRefreshProgress()
	{
		// With no refresh item yet, the request is remembered in refreshInProgress and honoured by
		// onCreateOptionsMenu.
		if(refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		}
		else
		{
			// Remember to show the progress if the ActionItem becomes available
			refreshInProgress = true;
		}
	}
	
	/**
	 * Stop showing the Please Wait progress indicator in the ActionBar.
	 */
	final void hideRefreshProgress()
	{
		// Always clears the pending flag, so a request made before the menu existed is dropped
		// too.
		if(refreshItem != null)
		{
			refreshItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	final void refreshNowPlaying()
	{
		// Does nothing unless the service holds this playlist, so another station's playback never
		// changes this screen.
		if(audioService != null && isPlayingThisPlaylist())
		{
			if (audioService.hasCurrentTrack())
			{
				if(trackTitleView == null)
				{
					setTrackTitle(audioService.getNowPlayingText());
				}
				
				// A position of -1 from the service is shown as 0:00.
				int seekPosition = audioService.getPosition();
				if(seekPosition != -1)
				{
					setCurrentTime(TimeFormat.format(seekPosition));
				}
				else
				{
					setCurrentTime("0:00");
				}
				if(audioService.isPlaying())
				{
					// update the position again in a second
					if(currentTimeView != null)
					{
						// Schedules positionRunnable once, 1000 ms later, and only while playing,
						// so the clock stops updating when playback stops.
						currentTimeView.postDelayed(positionRunnable, 1000);
					}
				}
			}
			else
			{
				setCurrentTime("0:00");
			}

			updatePlayPauseButtons(
				audioService.isPlaying());
		}
	}

	/**
	 * Start the Playlist Manager to save the playlist.
	 */
	final void savePlaylist()
	{
		// Sends the activity's current playlist; completion arrives as a SAVED broadcast to
		// playlistManagerReceiver.
		Intent intent = new Intent(
				Radio145_PLAYLIST_MANAGER_SAVE_ACTION,
				null, 
				this, 
				Radio145_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		intent.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed()
	{
		// The ad hook runs before the default back handling finishes the activity.
		AdManager.onBackPressedAds(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view)
	{
		if(view != null)
		{
			int id = view.getId();
			if(id == R.id.play)
			{
				if (audioService != null)
				{
					// The playlist is handed over again before each play, so the service plays
					// this station's list; the track index is the current one, or 0 when there is
					// no playlist.
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					Intent intent = new Intent(audioService.getPlayAction()).setPackage(getPackageName());
					intent.putExtra("com.mivorio.dev9483.app93579.extra.TRACK_INDEX", 
							playlist != null ? playlist.getCurrentIndex() : 
							 0);
					intent.putExtra("com.mivorio.dev9483.app93579.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			}
			else if(id == R.id.pause)
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getPauseAction()).setPackage(getPackageName()));
				}
			}
			else if(id == R.id.stop)
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction()).setPackage(getPackageName()));
				}
			}
			else if(id == R.id.prev)
			{
				// While the service plays this playlist, previous and next go to the service;
				// otherwise only the local selection moves and the list is redrawn to show it.
				if(isPlayingThisPlaylist())
				{
					startService(
							new Intent(audioService.getPreviousAction()).setPackage(getPackageName()));
				}
				else
				{
					if(playlist != null)
					{
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if(adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
						.show();
					}
				}
			}
			else if(id == R.id.next)
			{
				if(isPlayingThisPlaylist())
				{
					startService(
							new Intent(audioService.getNextAction()).setPackage(getPackageName()));
				}
				else
				{
					if(playlist != null)
					{
						playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if(adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
						.show();
					}
				}
			}
			else if(id == R.id.indicator_shuffle_box)
			{
				// Switch to next playlist mode
				if(getPlaylistMode() == PlaylistMode.SEQUENTIAL)
				{
					applyPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				}
				else
				{
					applyPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			}
			else if(id == R.id.indicator_repeat_box)
			{
				// Switch to next repeat mode
				RepeatMode currentRepeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch(currentRepeatMode)
				{
				case OFF:
					applyRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
					break;
				case ONE_TRACK:
					applyRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
					break;
				case ALL_TRACKS:
					applyRepeatMode(RepeatMode.OFF, "Repeat is off.");
					break;
				}
			}
		}
		
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean result = true;
		// The item id is the list position set in onCreateContextMenu, and the group id picks the
		// action; listOffset turns the position into a playlist index.
		int index = item.getItemId();
		if(index != -1)
		{	
			index += listOffset;
			switch(item.getGroupId())
			{
			case 1:
				// Each sound type runs only when its feature switch is on, matching the check in
				// onCreateContextMenu.
				if(ringtoneEnabled)
				{
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if(notificationSoundEnabled)
				{
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if(alarmSoundEnabled)
				{
					setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				// Share the selected item
				if(shareEnabled)
				{
					Intent shareIntent = null;
					if(playlist != null)
					{
						AudioItem selectedItem = playlist.getItem(index);
						if(selectedItem != null)
						{
							// Build text describing item
							String shareText = this
								.buildNowPlayingText(selectedItem);
		
							if(shareText.length() == 0)
							{
								// Fall back to the title of this activity
								String station = ActivityNavigation.getActivityTitle(this, activityIndex);
								shareText = getString(R.string.listening_to);
								shareText += " " + station;
							}
							
							shareIntent = new Intent(Intent.ACTION_SEND);	
							shareIntent.setType("text/plain");
							shareIntent.putExtra(
									android.content.Intent.EXTRA_TEXT,
									shareText);
						}
						else
						{
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
							.show();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG)
						.show();
					}
					if(shareIntent != null)
					{
						startActivity(shareIntent);
					}
				}
				break;
			case 6:
				// Track info
				if(playlist != null)
				{
					AudioItem selectedItem = playlist.getItem(index);
					if(selectedItem != null)
					{
						// Stores the item before showing the progress dialog, because
						// onPrepareDialog for that dialog reads trackInfoItem to start the lookup.
						trackInfoItem = selectedItem;
						// Show a dialog while the info dialog is loading
						showDialog(GETTING_TRACK_INFO_DIALOG);
					}
				}
				break;
			case 14:
				// Play
				playTrack(index);
				break;
			case 19:
				// Remove From Cache
				if(playlist != null)
				{
					AudioItem cacheItem = playlist.getItem(index);
					if(cacheItem != null)
					{
						// Uses the bound cache service when connected; otherwise the same request
						// is sent as a service intent action.
						if(audioCacheService != null)
						{
							audioCacheService.removeFromCache(cacheItem.getUri());
						}
						else
						{
							Intent intent = new Intent(
									"com.mivorio.dev9483.app93579.AudioCache.action.DELETE");
							intent.putExtra("com.mivorio.dev9483.app93579.extra.FROM_URI", cacheItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			case 11:
				// Download and play
				if(playlist != null)
				{
					AudioItem downloadItem = playlist.getItem(index);
					// Only downloadable items that are not live streams are sent; the two download
					// cases differ in the autoplay flag of the intent and in the last argument of
					// download.
					if(downloadItem != null && downloadItem.isDownloadable() && !downloadItem.getSourceType().isLiveStream())
					{
						if(audioCacheService != null)
						{
							audioCacheService.download(downloadItem.getUri(), false, true);
						}
						else
						{
							Intent intent = new Intent(
									"com.mivorio.dev9483.app93579.AudioCache.action.DOWNLOAD");
							intent.putExtra("com.mivorio.dev9483.app93579.extra.FROM_URI", downloadItem.getUri());
							intent.putExtra("com.mivorio.dev9483.app93579.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				// Cancel Download
				if(playlist != null && audioCacheService != null)
				{
					AudioItem cancelItem = playlist.getItem(index);
					if(cancelItem != null)
					{
						audioCacheService.cancelDownload(cancelItem.getUri());
					}
				}
				break;
			case 12:
				// Download
				if(playlist != null)
				{
					AudioItem downloadItem = playlist.getItem(index);
					if(downloadItem != null && downloadItem.isDownloadable() && !downloadItem.getSourceType().isLiveStream())
					{
						if(audioCacheService != null)
						{
							audioCacheService.download(downloadItem.getUri(), false, false);
						}
						else
						{
							Intent intent = new Intent(
									"com.mivorio.dev9483.app93579.AudioCache.action.DOWNLOAD");
							intent.putExtra("com.mivorio.dev9483.app93579.extra.FROM_URI", downloadItem.getUri());
							intent.putExtra("com.mivorio.dev9483.app93579.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 15:
				// Play
				playTrack(index);
				break;
			case 16:
				// Pause the selected track if it is the current one
				if (audioService != null && isPlayingThisPlaylist() && playlist != null && playlist.isCurrentIndex(index) == true)
				{
					audioService.updatePlaylist();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction()).setPackage(getPackageName()));
				}
				break;
			case 17:
				// Stop the selected track if it is the current one
				if (audioService != null && isPlayingThisPlaylist() && playlist != null && playlist.isCurrentIndex(index) == true)
				{
					audioService.updatePlaylist();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction()).setPackage(getPackageName()));
				}
				break;
			case 18:
				// Reset Progress
				if (audioService != null && playlist != null)
				{
					boolean updateAdapter = false;
					// For the current track the service's progress is also reset; in either branch
					// the cached progress for the row's URI is set to 0 and the list redrawn.
					if (isPlayingThisPlaylist() && playlist.isCurrentIndex(index) == true)
					{
						audioService.updatePlaylist();
						audioService.setAutoPlay(false);
						audioService.resetProgress();
						if(audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getUriAt(index), 0);
						}
						updateAdapter = true;
					}
					else if(audioCacheService != null)
					{
						audioCacheService.setProgress(playlist.getUriAt(index), 0);
						updateAdapter = true;
					}
					
					if(updateAdapter)
					{
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if(adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Unknown groups and an item id of -1 fall back to the superclass handler.
			default:
				result = super.onContextItemSelected(item);
			}
		}
		else
		{
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The controls stub must be inflated before the play, pause and stop buttons are looked
		// up, because those buttons come from the inflated layout.
		setContentView(R.layout.audio_list);
		
		ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
		if(controlStub != null)
		{
			controlStub.setLayoutResource(R.layout.radio_controls);
		    // With View.NO_ID the inflated controls keep the id from their own layout.
		    controlStub.setInflatedId(View.NO_ID);
		    View inflatedView = controlStub.inflate();
			if(inflatedView == null)
			{
				controlStub.setVisibility(View.GONE);
			}
		}
		
		if(playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if(playButton != null)
		{
			playButton.setOnClickListener(this);
		}

		if(pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if(pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}

		if(stopButton == null)
		{
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if(stopButton != null)
		{
			stopButton.setOnClickListener(this);
		}

		// Looked up once; the index drives the navigation spinner and the fallback share title.
		if(activityIndex == -1)
		{
			activityIndex = ActivityNavigation.getActivityIndex(this);
		}
		
		ActionBar supportActionBar = getSupportActionBar();
		if(supportActionBar != null)
		{
			ActivityNavigation.configureHomeButton(supportActionBar, false);
			ActivityNavigation.setupNavigationSpinner(supportActionBar, activityIndex);
		}

		ListView listView = getListView();
		
		// Listen for context menu clicks
		registerForContextMenu(listView);
				
		View frostingView = findViewById(R.id.background_frosting);
		if(frostingView != null)
		{
			frostingView.setBackgroundColor(0x7F333333);
		}
		
		boolean restoringTrackInfo = false;
		// Restores track info and status before the playlist decision below, because that decision
		// depends on whether track info is being shown or restored.
		if(savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			if(trackInfoItem != null)
			{
				restoringTrackInfo  = true;
			}

			// In case an info display was in progress
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
			trackInfoDescription  = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
			trackInfoScrollY  = savedInstanceState.getInt(TRACK_INFO_SCROLL, 0);			

			// Restore the status message
			statusText = savedInstanceState.getString(STATUS_TEXT);
			if(statusText != null)
			{
				setTrackTitle(statusText);
			}
			
			// Restore the refreshInProgress flag
			refreshInProgress = savedInstanceState.getBoolean(PROGRESS_SHOWING);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}
		
		// Three paths: with the manager idle and an expandable playlist, a load is requested and
		// the playlist arrives later by broadcast; with the manager idle and no expansion, the
		// playlist is built now from the resource arrays; with the manager busy, no new request is
		// sent.
		if (Radio145_PlaylistManager.isLoadingOrExpanding(this) == false)
		{
			playlistExpandable = Playlist.isExpandable(
					this,
					Radio145_TRACK_TYPES_ARRAY_RESID,
					Radio145_TRACK_FILES_ARRAY_RESID);
			if(playlistExpandable)
			{
				needRefreshAction = true;
				
				// Don't expire the saved playlist while track info
				// is being shown or restored.
				long maxAgeInMillis = 24*3600L * 1000L; // 24 hours
				if(showingTrackInfo || restoringTrackInfo)
				{
					maxAgeInMillis = 0L;
				}
				Intent intent = new Intent(
						Radio145_PLAYLIST_MANAGER_LOAD_ACTION,
						null, 
						this, 
						Radio145_PlaylistManager.class);
				intent.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
				intent.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMillis);
				startService(intent);

				// The result arrives in the PlaylistManagerReceiver.
			}
			else
			{
				// Create a playlist from the built-in data
				
				PlaylistExpander playlistExpander = 
					new PlaylistExpander(this)
						.setFolder(BUILTIN_PLAYLIST_FOLDER)
						.setTrackResources(this,
								Radio145_TRACK_FILES_ARRAY_RESID,
								Radio145_TRACK_TITLES_ARRAY_RESID,
								Radio145_TRACK_DESCRIPTIONS_ARRAY_RESID,
								Radio145_TRACK_TYPES_ARRAY_RESID)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwnerClassName(this.getClass().getName());
				
				playlist = playlistExpander.build();
				
				populateList(listView);
			}
		}
		else
		{
			// The playlist is being loaded or expanded.
			
			if(savedInstanceState == null)
			{
				// On a fresh start during a manager operation, the flags are computed here because
				// there is no saved bundle to restore them from.
				playlistExpandable = Playlist.isExpandable(
						this,
						Radio145_TRACK_TYPES_ARRAY_RESID,
						Radio145_TRACK_FILES_ARRAY_RESID);
				needRefreshAction = playlistExpandable;
			}

			// In case an expansion is in progress, show the progress indicator
			if(Radio145_PlaylistManager.isExpanding(this))
			{
				// The progress indicator is shown for expansion only, not for a plain load.
				showRefreshProgress();
			}
		}

		// This should make the Volume buttons control the right volume.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// These app-level calls run last, after the list and playlist setup above.
		AdManager.isAdReady(this);

		AppInitializer.initialize(this);
	}

	@Override
    public void onCreateContextMenu(
    		ContextMenu menu, 
    		View view,
    		ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);

		// The menu item ids are raw list positions; onContextItemSelected adds listOffset back to
		// get the playlist index. Group ids select the action: 6 is track info, 1 to 3 the sound
		// types and 4 share.
		AdapterView.AdapterContextMenuInfo adapterMenuInfo =
				(AdapterView.AdapterContextMenuInfo) menuInfo;
		// context menu clicked on view at position
		int index = adapterMenuInfo.position + listOffset;
		// No menu entries are added for an index outside the playlist.
		if(playlist != null && playlist.isValidIndex(index))
		{
			AudioItem item = playlist.getItem(index);
			if(item != null)
			{	
				menu.setHeaderTitle(item.getTitle());

				menu.add(
					6, 
					adapterMenuInfo.position,
					0, 
					R.string.audio_context_menu_track_info);

			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			if(ringtoneEnabled)
			{
				menu.add(
						1, 
						adapterMenuInfo.position,
						0, 
						R.string.audio_context_menu_ringtone);
			}
			
			if(notificationSoundEnabled)
			{
				menu.add(
						2, 
						adapterMenuInfo.position, 
						0, 
						R.string.audio_context_menu_notification_sound);
			}

			if(alarmSoundEnabled)
			{
				menu.add(
						3, 
						adapterMenuInfo.position, 
						0, 
						R.string.audio_context_menu_alarm_sound); 
			}

			if(shareEnabled)
			{
				menu.add(
						4,
						adapterMenuInfo.position,
						0,
						R.string.audio_context_menu_share); 
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		
		switch(id)
		{
		case ABOUT_DIALOG:
			dialog = DialogFactory.create(this);
			break;
		case TRACKINFO_DIALOG:
			CharSequence title =
				getText(R.string.track_info_dialog_title);

			LayoutInflater inflater = LayoutInflater.from(this);
			// The inflated view is kept in a field because onPrepareDialog fills it each time the
			// dialog is shown, and onSaveInstanceState reads its scroll offset.
			trackInfoView = 
				inflater.inflate(R.layout.audio_track_info, null);
            
            dialog = new AlertDialog.Builder(this)
            .setTitle(title)
            .setView(trackInfoView)
            .setPositiveButton(
            		R.string.ok, 
            		new Radio145ClickDismissListener(this))
					.setOnCancelListener(
				new Radio145DismissListener(this))
            .create();
			break;
		case GETTING_TRACK_INFO_DIALOG:
			// An indeterminate progress dialog shown while the lookup started in onPrepareDialog
			// runs; cancelling it goes to Radio145CancelListener.
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			dialog = progressDialog;

			dialog.setOnCancelListener(
					new Radio145CancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
		
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate additional actionbar items
        MenuInflater inflater = getSupportMenuInflater();
        // Two menus are inflated in order: the station menu first, then the default menu that
        // holds the refresh item.
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // With the share provider enabled its intent is built now, so it reflects what is playing
        // at menu creation time.
        if(shareProviderEnabled)
        {
	        MenuItem shareItem = menu.findItem(R.id.share);
	    	if(shareItem != null)
	    	{
	    		ShareActionProvider shareProvider =
	    				(ShareActionProvider) shareItem.getActionProvider();
	    		shareProvider.setShareHistoryFileName("share_history.xml");
	    		
	    		Intent shareIntent = buildShareIntent();
	    		shareProvider.setShareIntent(shareIntent);
	    	}
        }
        else
        {
        	menu.removeItem(R.id.share);
        }
        
        inflater.inflate(R.menu.default_options_menu, menu);
		
        // refreshItem is set here only when the refresh action is wanted; a progress request that
        // arrived before the menu existed is applied now.
        if(needRefreshAction)
        {
	        refreshItem = menu.findItem(R.id.refresh);
			if(refreshInProgress)
			{
				showRefreshProgress();
			}
        }
        else
        {
        	refreshItem = null;
        	menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Cancels any running info lookup and drops the service and image references when the
		// activity is destroyed.
		if(trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		
		audioService = null;

		if(albumArtView != null)
		{
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// Negative indices are ignored; any other position starts that track through playTrack.
		int index = position + listOffset;
		if(index >= 0)
		{
			playTrack(index);
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		RepeatMode newRepeatMode = null;
		
		// result stays true for handled items; items that set it false are passed to
		// ActivityNavigation and then to the superclass.
		switch(item.getItemId())
		{
		case R.id.stop:
			if (audioService != null)
			{
				startService(new Intent(audioService.getStopAction()).setPackage(getPackageName()));
			}
			break;
		case R.id.refresh:
			// Always refresh
			{
				// Save the current scroll position and playing track
				// in case we killed the activity and it's restarted.
				savePlayerState();
							
				expandPlaylist();
			}
			break;
		case R.id.share:
			// Share what is playing
			Intent shareIntent = buildShareIntent();
			startActivity(shareIntent);
			break;
		// The shuffle items apply the mode and then set result false, so the navigation and
		// superclass handlers see them as well.
		case R.id.shuffle_mode_on:
			applyPlaylistMode(PlaylistMode.SHUFFLE, null);
			result = false;
			break;
		case R.id.shuffle_mode_off:
			applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			result = false;
			break;
		// The repeat items need a playlist; without one they fall through as unhandled.
		case R.id.repeat_mode_off:
			if(playlist != null)
			{
				newRepeatMode = RepeatMode.OFF;
				applyRepeatMode(newRepeatMode, null);
			}
			else
			{
				result = false;
			}
			break;
		case R.id.repeat_mode_single:
			if(playlist != null)
			{
				newRepeatMode = RepeatMode.ONE_TRACK;
				applyRepeatMode(newRepeatMode, null);
			}
			else
			{
				result = false;
			}
			break;
		case R.id.repeat_mode_all:
			if(playlist != null)
			{
				newRepeatMode = RepeatMode.ALL_TRACKS;
				applyRepeatMode(newRepeatMode, null);
			}
			else
			{
				result = false;
			}
			break;
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG)
			.show();
			break;
		default:
			result = false;
		}
		
		if(!result)
		{
			if(ActivityNavigation.handleOptionsItem(this, item) ||
					super.onOptionsItemSelected(item))
			{
				result = true;
			}
		}
		
		return result;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Writes the scroll and player state on every pause so populateList can restore them next
		// time.
		savePlayerState();
		
		AdManager.clearPendingAd();
		AdManager.resetAdNetworks();
		
		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog)
	{
		super.onPrepareDialog(dialogId, dialog);
		if(dialogId == TRACKINFO_DIALOG)
		{
			// Fills the view only when info has been fetched; each optional field hides its
			// heading, divider line and text together when its value is null or empty, and a
			// missing title shows the no_title string.
			if(showingTrackInfo && trackInfoView != null)
			{
				TextView infoItem;
				View heading;
				View headingLine;
				
				// Set track title
				infoItem = (TextView) 
					trackInfoView.findViewById(R.id.title_text);
				if(infoItem != null)
				{
					if(trackInfoTitle != null &&
							trackInfoTitle.length() > 0)
					{
						infoItem.setText(
								trackInfoTitle);
					}
					else
					{
						infoItem.setText(
								getString(R.string.no_title));
					}
				}

				// Set artist
				heading = 
					trackInfoView.findViewById(R.id.artist_heading);
				headingLine = 
					trackInfoView.findViewById(R.id.artist_line);
				infoItem = (TextView) 
					trackInfoView.findViewById(R.id.artist_text);
				if(trackInfoArtist != null &&
					trackInfoArtist.length() > 0)
				{
					if(heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if(headingLine != null)
					{
						headingLine.setVisibility(View.VISIBLE);
					}
					if(infoItem != null)
					{
						infoItem.setText(
								trackInfoArtist);
						infoItem.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(heading != null)
					{
						heading.setVisibility(View.GONE);
					}
					if(headingLine != null)
					{
						headingLine.setVisibility(View.GONE);
					}
					if(infoItem != null)
					{
						infoItem.setVisibility(View.GONE);
					}
				}

				heading = 
					trackInfoView.findViewById(R.id.album_heading);
				headingLine = 
					trackInfoView.findViewById(R.id.album_line);
				infoItem = (TextView) 
					trackInfoView.findViewById(R.id.album_text);
				if(trackInfoAlbum != null &&
					trackInfoAlbum.length() > 0)
				{
					if(heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if(headingLine != null)
					{
						headingLine.setVisibility(View.VISIBLE);
					}
					if(infoItem != null)
					{
						infoItem.setText(
								trackInfoAlbum);
						infoItem.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(heading != null)
					{
						heading.setVisibility(View.GONE);
					}
					if(headingLine != null)
					{
						headingLine.setVisibility(View.GONE);
					}
					if(infoItem != null)
					{
						infoItem.setVisibility(View.GONE);
					}
				}
				
				heading = 
					trackInfoView.findViewById(R.id.year_heading);
				headingLine = 
					trackInfoView.findViewById(R.id.year_line);
				infoItem = (TextView) 
					trackInfoView.findViewById(R.id.year_text);
				if(trackInfoYear != null &&
					trackInfoYear.length() > 0)
				{
					if(heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if(headingLine != null)
					{
						headingLine.setVisibility(View.VISIBLE);
					}
					if(infoItem != null)
					{
						infoItem.setText(
								trackInfoYear);
						infoItem.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(heading != null)
					{
						heading.setVisibility(View.GONE);
					}
					if(headingLine != null)
					{
						headingLine.setVisibility(View.GONE);
					}
					if(infoItem != null)
					{
						infoItem.setVisibility(View.GONE);
					}
				}
				
				
				heading = 
					trackInfoView.findViewById(R.id.shoutcast_heading);
				headingLine = 
					trackInfoView.findViewById(R.id.shoutcast_line);
				infoItem = (TextView) 
					trackInfoView.findViewById(R.id.shoutcast_text);
				if(trackInfoShoutcast != null  &&
					trackInfoShoutcast.length() > 0)
				{
					if(heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if(headingLine != null)
					{
						headingLine.setVisibility(View.VISIBLE);
					}
					if(infoItem != null)
					{
						infoItem.setText(
								trackInfoShoutcast);
						infoItem.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(heading != null)
					{
						heading.setVisibility(View.GONE);
					}
					if(headingLine != null)
					{
						headingLine.setVisibility(View.GONE);
					}
					if(infoItem != null)
					{
						infoItem.setVisibility(View.GONE);
					}
				}
				
				heading = 
					trackInfoView.findViewById(R.id.description_heading);
				headingLine = 
					trackInfoView.findViewById(R.id.description_line);
				infoItem = (TextView) trackInfoView.
						findViewById(R.id.description_text);
				if(trackInfoDescription != null &&
					trackInfoDescription.length() > 0)
				{
					if(heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if(headingLine != null)
					{
						headingLine.setVisibility(View.VISIBLE);
					}
					if(infoItem != null)
					{
						infoItem.setText(trackInfoDescription);
						infoItem.setVisibility(View.VISIBLE);
						
						ScrollView viewScrollView = 
							(ScrollView) 
								trackInfoView.
								findViewById(R.id.scrollview);
						if(viewScrollView != null)
						{
							// The scroll is applied in a posted runnable so it runs after the
							// dialog's layout pass, when the description has its size.
							viewScrollView.post(
									new Radio145ScrollRunnable(this, viewScrollView));
						}
					}
				}
				else
				{
					if(heading != null)
					{
						heading.setVisibility(View.GONE);
					}
					if(headingLine != null)
					{
						headingLine.setVisibility(View.GONE);
					}
					if(infoItem != null)
					{
						infoItem.setVisibility(View.GONE);
					}
				}
			}
		}
		else if(dialogId == GETTING_TRACK_INFO_DIALOG)
		{
			// Picks a loader: live streams use ResourceLoadTask on the URI, assets use
			// MetadataLoader on an asset descriptor, and everything else uses RemoteLoadTask; the
			// chosen task is stored so onDestroy can cancel it.
			final AudioItem track = trackInfoItem;
			if(track != null)
			{
				if(track.getSourceType().isLiveStream())
				{
					// Live streams use their own lookup task
					trackInfoItem = track;
					Radio145StatsListener listener =
						new Radio145StatsListener(
								this,
								track);				
					ResourceLoadTask loadTask = 
							new ResourceLoadTask(listener);
					trackInfoTask = loadTask;
					loadTask.execute(track.getUri());
				}
				else
				{
					trackInfoItem = track;
					Radio145TrackInfoListener listener =
							new Radio145TrackInfoListener(this, track);
					if(track.isAsset())
					{
						// Read the track from the assets
						MetadataLoader loadTask =
								new MetadataLoader(listener);
						trackInfoTask = loadTask;
						try
						{
							String fileName = track.getUri();
							// Asset names are relative to the playlist folder. Example: folder
							// Radio145/radio_playlist_93579_9483_145 and URI a.mp3 open
							// Radio145/radio_playlist_93579_9483_145/a.mp3; a null or empty folder
							// leaves the name as is.
							String audioFolder = playlist != null ? playlist.getFolder() : BUILTIN_PLAYLIST_FOLDER;
							if(audioFolder != null &&
									"".equals(audioFolder) == false)
							{
								fileName = audioFolder + "/" + fileName;
							}
							AssetFileDescriptor f = 
									getAssets()
									.openFd(fileName);
							
							loadTask.execute(f);
						}
						catch (IOException e)
						{
							// If the asset cannot be opened, the task and item are cleared and a
							// runnable is posted instead of running the lookup.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							
							if(handler != null)
							{
								handler.post(
										new Radio145InfoDialogRunnable(this, track));
							}
						}
					}
					else
					{
						RemoteLoadTask loadTask =
								new RemoteLoadTask(listener);
						trackInfoTask = loadTask;
						loadTask.execute(track.getUri());
					}
				}
			}
			else
			{
				// Without a stored item there is nothing to look up, so the error runnable is
				// posted through the handler.
				if(handler != null)
				{
					TrackInfoErrorRunnable 
						runnable = new TrackInfoErrorRunnable(this);
					handler.post(runnable);
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		
		// Restore list state to apply after loading playlist
		listState = savedInstanceState.getParcelable(LIST_STATE);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Applied once and then cleared, so later resumes keep the current scroll position.
		if(listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		AdManager.onActivityResumedAds(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// The flag is set before returning the superclass result and is cleared again in onPause.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		
		// Explicitly save list state.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable(LIST_STATE, listState);
		
		// The pending lookup item is saved so onCreate can tell that track info is being restored.
		if(trackInfoItem != null)
		{
			savedInstanceState.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
		}
		savedInstanceState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		// The scroll offset is saved only while the info dialog is showing and its view exists.
		if(showingTrackInfo && trackInfoView != null)
		{
			View viewScrollView = 
				trackInfoView.findViewById(R.id.scrollview);
			if(viewScrollView != null)
			{
				trackInfoScrollY = viewScrollView.getScrollY();
				savedInstanceState.putInt(TRACK_INFO_SCROLL, trackInfoScrollY);
			}
		}
		
		// The info strings are saved even when null; onCreate reads them back as null.
		savedInstanceState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
		savedInstanceState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
		savedInstanceState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
		savedInstanceState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
		savedInstanceState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
		savedInstanceState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);

		// Be sure to save the refresh-in-progress flag
		savedInstanceState.putBoolean(PROGRESS_SHOWING, refreshInProgress);
		savedInstanceState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		savedInstanceState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		
		// The status message
		savedInstanceState.putString(STATUS_TEXT, statusText);
		
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		

		ActivityNavigation.selectNavigationItem(
				getSupportActionBar(), 
				activityIndex);
		
		// Read on each start so a preference change made elsewhere takes effect on return.
		playerType = PodcastPreferences.getPlayerType(this);

		// Bind to Service
		if (serviceBound == false && serviceBinding == false)
		{
			serviceBinding  = true;
			// The PLAYER_TYPE extra uses the same value as the play button intent.
			Intent intent = new Intent("com.mivorio.dev9483.app93579.audio.action.START").setPackage(getPackageName());
			intent.putExtra("com.mivorio.dev9483.app93579.extra.PLAYER_TYPE", 3);
			bindService(
					intent, 
					audioServiceConnection,
					BIND_AUTO_CREATE);
			bindService(
					new Intent(this, AudioCacheService.class).setAction("com.mivorio.dev9483.app93579.AudioCache.action.START"),
					cacheServiceConnection,
					BIND_AUTO_CREATE);
		}
		
		// Listens for state, now-playing text, position, track and error broadcasts from the audio
		// service.
		if(audioServiceReceiver == null)
		{
			IntentFilter audioServiceFilter = new IntentFilter("com.mivorio.dev9483.app93579.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev9483.app93579.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev9483.app93579.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev9483.app93579.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev9483.app93579.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio145AudioServiceReceiver(this);
			if(audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, audioServiceFilter);
			}
		}
		
		if(setRingtoneReceiver == null)
		{
			IntentFilter setRingtoneFilter = new IntentFilter("com.mivorio.dev9483.app93579.SetRingtoneService.RINGTONE_SET");
			setRingtoneFilter.addAction("com.mivorio.dev9483.app93579.SetRingtoneService.ERROR");
			setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio145SetRingtoneReceiver(this);
			if(setRingtoneReceiver != null)
			{
				registerReceiver(setRingtoneReceiver, setRingtoneFilter);
			}
		}
		
		if(playlistManagerReceiver == null)
		{
			IntentFilter playlistManagerFilter = new IntentFilter(Radio145_PLAYLIST_MANAGER_LOADED_ACTION);
			playlistManagerFilter.addAction(Radio145_PLAYLIST_MANAGER_NOT_LOADED_ACTION);
			playlistManagerFilter.addAction(Radio145_PLAYLIST_MANAGER_SAVED_ACTION);
			playlistManagerFilter.addAction(Radio145_PLAYLIST_MANAGER_EXPANDED_ACTION);
			playlistManagerFilter.addAction(Radio145_PLAYLIST_MANAGER_ERROR_ACTION);
			playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio145PlaylistManagerReceiver(this);
			
			if(playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, playlistManagerFilter);
			}
		}
		
		// Updates the clock and buttons on start; it does nothing while audioService is null or
		// holds another playlist.
		refreshNowPlaying();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		
		// Saves the playlist only when it is expandable and the manager is not already saving or
		// expanding, so an in-flight expansion is not overwritten.
		if(playlistExpandable &&
			!Radio145_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}
		
		if(cacheTask != null)
		{
			cacheTask.cancel(true);
			cacheTask = null;
		}
		
		// Unbind from the service
		if (serviceBound)
		{
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		
		if (cacheServiceBound)
		{
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
		}
		
		if(audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if(setRingtoneReceiver != null)
		{
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		
		if(playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		// Cached views are dropped so they are looked up again after restart, and
		// hideRefreshProgress also clears any pending progress request.
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();
		
		AdManager.initAdNetworks();
	}
	
	@Override
	protected void onUserLeaveHint()
	{
	}

}
