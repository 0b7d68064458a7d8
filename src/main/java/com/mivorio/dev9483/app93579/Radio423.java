/*
 * Shows a fixed radio playlist in a list, with play, pause, stop and prev/next controls that drive
 * a bound AudioService through start-service intents limited to this package. The playlist is
 * built straight from string-array resources, or, when it is expandable, loaded, expanded and
 * saved by Radio423_PlaylistManager, whose broadcasts PlaylistManagerReceiver turns into the shown
 * playlist and hands to the service. AudioServiceReceiver follows the service's state, position,
 * text and error broadcasts, but only while the service plays this activity's playlist. onStart
 * binds both services and registers both receivers, and onStop undoes each, so they exist only
 * between those two calls. Track info is fetched behind a progress dialog whose preparation starts
 * the matching load task.
 */
package com.mivorio.dev9483.app93579;

import android.text.format.DateUtils;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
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

public class Radio423 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Dialog ids handled by onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * -1 means not yet resolved. onCreate fills it from ActivityNavigation, and it picks the
	 * navigation spinner entry and the title used as share fallback text.
	 */
	int activityIndex = -1;
	/**
	 * Stays null until onCreate builds it from resources or a PLAYLIST_LOADED/EXPANDED broadcast
	 * supplies it, so most methods check for null first.
	 */
	Playlist playlist;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * One Toast is reused so that quick mode toggles replace the shown text instead of queueing
	 * several toasts.
	 */
	private Toast toast = null;

	AudioService audioService;
	AudioCacheService audioCacheService;

	/**
	 * Set by the connection objects. onStop unbinds only the services whose flag is true.
	 */
	boolean audioServiceBound = false;
	boolean cacheServiceBound = false;
	/**
	 * Keeps onStart from binding again while a bind is still pending. onStop clears it only when
	 * the audio service was bound.
	 */
	private boolean bindRequested = false;

	/**
	 * Looked up lazily by setCurrentTime and read by updateNowPlaying to post the progress
	 * updater.
	 */
	TextView timeView;
	/**
	 * Last title text shown. It survives recreation through the instance state and is compared
	 * against the no_track string before the title is cleared.
	 */
	String statusText;
	private TextView trackTitleView;
	/**
	 * Looked up lazily in the Stopped case of AudioServiceReceiver and dropped in onStop.
	 */
	SeekBar progressBar;

	// Blinks the time display while paused.
	RepeatingTimer blinkTimer = new RepeatingTimer(new BlinkRunnable423(this));
	boolean blinkVisible = false;
	/**
	 * Used to post track info runnables so they run after onPrepareDialog has returned.
	 */
	private final Handler handler = new Handler();
	/**
	 * Posted with a one-second delay by updateNowPlaying while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdater423(this);

	private PlaylistManagerReceiver playlistManagerReceiver;
	private AudioServiceReceiver audioServiceReceiver;

	/**
	 * Item whose info is being fetched. The context menu sets it before showing the progress
	 * dialog, onPrepareDialog reads it, and it is saved across recreation.
	 */
	AudioItem trackInfoItem;
	boolean showingTrackInfo;
	/**
	 * Fetched details shown by the track info dialog, kept in the instance state so the dialog can
	 * be refilled after recreation.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear,
			trackInfoShoutcast, trackInfoDescription;
	/**
	 * Scroll offset of the info dialog, captured in onSaveInstanceState while the dialog is
	 * showing.
	 */
	int trackInfoScrollY;
	private View trackInfoView;
	/**
	 * Running fetch, cancelled in onDestroy so its result does not arrive at a destroyed activity.
	 */
	Cancelable trackInfoTask;
	private LoadTask loadTask;

	private ServiceConnection audioConnection = new AudioServiceConnection423(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection423(this);

	/**
	 * True when the refresh spinner was requested before the menu item existed.
	 * onCreateOptionsMenu applies it once the item is created.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the options menu keeps the refresh item. It is set only for expandable playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * Also decides whether onStop asks the manager to save the playlist.
	 */
	private boolean playlistExpandable;
	private MenuItem refreshItem;

	/**
	 * Static helpers that act on the given activity's fields. PlaylistManagerReceiver uses
	 * startBlinking to restart the blink when a paused playlist is reloaded.
	 */
	static void startBlinking(Radio423 radio) {
		radio.blinkTimer.start();
	}

	static String getClientTag() {
		return Radio423.class.getName();
	}

	static void resetCacheConnection(Radio423 radio) {
		radio.audioCacheService = null;
	}

	static void clearTrackInfoTask(Radio423 radio) {
		radio.trackInfoTask = null;
	}

	static void clearTrackInfoItem(Radio423 radio) {
		radio.trackInfoItem = null;
	}

	static void resetTrackInfoScroll(Radio423 radio) {
		radio.trackInfoScrollY = 0;
	}

	// True when the given track has a cached copy on disk.
	static boolean isPinned(Radio423 radio, String uri) {
		// The short-circuit order means getPath is called only with a bound cache service and a
		// non-empty uri. The exists() call checks the disk on every invocation.
		return radio.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(radio.audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Builds share text from an item. For example, title "Song", no album, artist "A" and year
	 * "1999" give the listening_to string followed by " Song (A, 1999)", with the uri appended
	 * when it is shareable. Without a title it falls back to the uri, and with neither it returns
	 * "".
	 */
	private String buildNowPlayingText(AudioItem currentItem) {
		String nowPlayingText = "";
		String listeningToText = getString(R.string.listening_to);
		String itemTitle = currentItem.getTitle();
		if (itemTitle != null && itemTitle.length() > 0) {
			nowPlayingText = listeningToText + " " + itemTitle;

			String details = "";
			// Non-empty details are joined with ", " in album, artist, year order, and empty ones
			// are skipped.
			for (String detail : new String[] { currentItem.getAlbum(), currentItem.getArtist(), currentItem.getYear() }) {
				if (detail != null && detail.length() > 0) {
					details += (details.length() > 0 ? ", " : "") + detail;
				}
			}
			if (details.length() > 0) {
				nowPlayingText += " (" + details + ")";
			}

			if (currentItem.hasShareableUri()) {
				nowPlayingText += " " + currentItem.getUri();
			}
		} else {
			String location = currentItem.getUri();
			if (location != null && location.length() > 0) {
				nowPlayingText = listeningToText + " " + location;
			}
		}
		return nowPlayingText;
	}

	/**
	 * Applies the mode to both the shown playlist and the service's queue, then persists it. Menu
	 * callers pass a null message, which showToast ignores.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		if (audioService != null) {
			Playlist queue = audioService.getPlaylist();
			if (queue != null) {
				queue.setPlaylistMode(playlistMode);
			}
		}
		// commit() writes synchronously, so the stored mode is on disk before the toast appears.
		getSharedPreferences("com.mivorio.dev9483.app93579.AudioActivity", MODE_PRIVATE).edit()
				.putString("PLAYLIST_MODE", playlistMode.name()).commit();
		showToast(toastMessage);
	}

	/**
	 * Same pattern as setPlaylistMode, stored under REPEAT_MODE in the same preferences file.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		getSharedPreferences("com.mivorio.dev9483.app93579.AudioActivity", MODE_PRIVATE).edit()
				.putString("REPEAT_MODE", repeatMode.name()).commit();
		showToast(toastMessage);
	}

	private void showToast(String message) {
		if (message == null || message.length() == 0) return;

		if (toast == null) {
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}
		toast.setText(message);
		toast.show();
	}

	private void updatePlayPauseButtons(boolean isPlaying) {
		// The pause button shows only when the service is playing and its queue is this playlist.
		// If another playlist plays, this screen still shows play.
		boolean isThisPlaylist = isPlaying && isPlaylistPlaying();
		playButton.setVisibility(isThisPlaylist ? View.GONE : View.VISIBLE);
		pauseButton.setVisibility(isThisPlaylist ? View.VISIBLE : View.GONE);
	}

	/**
	 * Plays a list row. The index is set on the playlist first, so the cursor moves even when the
	 * service is not yet connected and the method returns early.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem songToPlay = (AudioItem) getListAdapter().getItem(index);

		if (songToPlay == null) return;

		if (audioService == null) return;

		audioService.setPlaylist(playlist);
		audioService.updatePlaylist();

		// Auto-play is turned off before the explicit play intent that carries the chosen index.
		audioService.setAutoPlay(false);

		Intent intent = new Intent(audioService.getPlayAction()).setPackage(getPackageName());
		intent.putExtra("com.mivorio.dev9483.app93579.extra.TRACK_INDEX", index);
		startService(intent);

		// Dropping the cached view makes updateNowPlaying refresh the title, because it only calls
		// setTrackTitle when trackTitleView is null.
		trackTitleView = null;

		// When not yet bound, the same play intent is used to bind; otherwise the display
		// refreshes at once.
		if (!audioServiceBound) {
			bindRequested = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			updateNowPlaying();
		}
	}

	// Hands a newly loaded playlist to the audio service, keeping the
	// service's current track selected when it is the same playlist.
	private void attachPlaylistToService(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist playlistForService = audioService.getPlaylist();
			if (playlistForService != null) {
				Playlist.clearCache();
				// When the service already holds this activity's playlist object, no index
				// matching is needed.
				if (!playlistForService.equals(playlist)) {
					// A different playlist entirely means the service keeps its own queue and
					// nothing is handed over.
					if (!playlistForService.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Tries to keep the service on the same track. If its index is -1, or that
					// slot no longer holds the playing item, the new list is searched by item and
					// then by uri. For example, item X playing at index 3 that moved to index 4 is
					// found at 4.
					int indexToMaintain = playlistForService.getCurrentIndex();
					if (indexToMaintain == -1
							|| !AudioItem.isSameItem(playlistForService.getItem(indexToMaintain),
									audioService.getCurrentItem())) {
						AudioItem maintainedItem = audioService.getCurrentItem();
						if (maintainedItem != null) {
							indexToMaintain = newPlaylist.indexOf(maintainedItem);
							if (indexToMaintain == -1) {
								indexToMaintain = newPlaylist.indexOfUri(maintainedItem.getUri());
							}
						} else {
							indexToMaintain = -1;
						}
					}
					// An index of -1 or one out of range leaves the new playlist's own current
					// index untouched.
					if (newPlaylist.isValidIndex(indexToMaintain)) {
						newPlaylist.setCurrentIndex(indexToMaintain);
					}
				}
				// Copies the service's player state onto the new playlist before the service takes
				// it.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}

	/**
	 * The view lookup is retried on each call until it succeeds. With no such view in the layout,
	 * the text is silently dropped.
	 */
	void setCurrentTime(String elapsedTime) {
		if (timeView == null) {
			timeView = (TextView) findViewById(R.id.time_current);
		}
		if (timeView != null) {
			timeView.setText(elapsedTime);
		}
	}

	private void setTrackTitle(String title) {
		// Stored before the view lookup so the saved instance state keeps the title even when the
		// view is missing.
		statusText = title;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Shared playlist settings: the asset folder, automatic expansion, the current shuffle mode,
	 * repeat off and this class as owner. expandPlaylist treats a null result as failure.
	 */
	private Playlist buildPlaylist(PlaylistExpander expander) {
		return expander.setFolder("Radio423/radio_playlist_93579_9483_423")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClassName(getClass().getName())
				.build();
	}

	/**
	 * Sends an EXPAND request with the resource array ids and a file name, asking the manager to
	 * save after expanding. The refresh spinner stays until PLAYLIST_EXPANDED or an
	 * ERROR_EXPANDING status hides it.
	 */
	final void expandPlaylist() {
		Intent loadIntent = new Intent("com.mivorio.dev9483.app93579.Radio423.PlaylistManager.action.EXPAND", null,
				this, Radio423_PlaylistManager.class);
		Playlist newPlaylist = buildPlaylist(new PlaylistExpander(this));
		if (newPlaylist != null) {
			loadIntent.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.PLAYLIST", newPlaylist);
			loadIntent.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.FILES_RES_ID", R.array.Radio423_track_files);
			loadIntent.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio423_track_titles);
			loadIntent.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio423_track_descriptions);
			loadIntent.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio423_track_types);
			loadIntent.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.FILENAME", "Radio423_playlist.json");
			loadIntent.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(loadIntent);
			showRefreshProgress();
		} else {
			// On failure the current list is redrawn so the scroll position saved before the
			// refresh is restored.
			Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/**
	 * Precedence is the shown playlist, then the service, then SEQUENTIAL when neither exists.
	 */
	final PlaylistMode getPlaylistMode() {
		if (playlist != null) {
			return playlist.getPlaylistMode();
		} else if (audioService != null) {
			return audioService.getPlaylistMode();
		}
		return PlaylistMode.SEQUENTIAL;
	}

	private void updateList(ListView listView) {
		// The adapter is created once, and later calls only swap its playlist so the list view
		// keeps its adapter.
		if (getListAdapter() == null) {
			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio423));
		} else {
			((PlaylistAdapter) getListAdapter()).setPlaylist(playlist);
		}

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		// Restores the scroll position saved by saveListPosition, defaulting to the top of the
		// list.
		listView.setSelectionFromTop(prefs.getInt("listIndex", 0), prefs.getInt("listTop", 0));
	}

	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// The pixel offset of the first visible row, or 0 for an empty list, so restoring it
		// returns to the exact partial scroll.
		int top = (v == null) ? 0 : v.getTop();

		getPreferences(MODE_PRIVATE).edit().putInt("listIndex", index).putInt("listTop", top).commit();
	}

	final boolean isPlaylistPlaying() {
		// The central test for "this screen's playlist is the one playing", used to gate the
		// buttons, the receivers and prev/next.
		return (audioService != null)
				&& (playlist != null)
				&& (playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * If the menu is not created yet, only the request is remembered; onCreateOptionsMenu calls
	 * this again when the item exists.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Does nothing unless the service plays this playlist. A position of -1 shows "0:00". The
	 * progress updater is queued only while playing, so a paused track does not tick.
	 */
	final void updateNowPlaying() {
		if (audioService == null) {
			return;
		}
		if (isPlaylistPlaying()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				setCurrentTime(position != -1 ? TimeFormat.format(position) : "0:00");
				if (audioService.isPlaying() && timeView != null) {
					timeView.postDelayed(progressUpdater, 1000L);
				}
			} else {
				setCurrentTime("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Asks the manager service to write the current playlist to the same JSON file that LOAD
	 * reads.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.mivorio.dev9483.app93579.Radio423.PlaylistManager.action.SAVE", null,
				this, Radio423_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.FILENAME", "Radio423_playlist.json");
		saveIntent.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.PLAYLIST", playlist);
		startService(saveIntent);
	}

	@Override
	public void onBackPressed() {
		// AdManager hook runs before super, which finishes the activity.
		AdManager.onBackPressedAds(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.play) {
			// Play hands this playlist to the service, then starts at the current index, or 0 when
			// there is no playlist.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();

				Intent intent = new Intent(audioService.getPlayAction()).setPackage(getPackageName());
				intent.putExtra("com.mivorio.dev9483.app93579.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.mivorio.dev9483.app93579.extra.PLAYER_TYPE", 3);
				startService(intent);
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				startService(new Intent(audioService.getPauseAction()).setPackage(getPackageName()));
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction()).setPackage(getPackageName()));
			}
		} else if (id == R.id.prev || id == R.id.next) {
			// When the service plays this playlist, it moves the track. Otherwise only the local
			// cursor moves and the list is redrawn, without starting playback.
			if (isPlaylistPlaying()) {
				startService(new Intent(id == R.id.prev ? audioService.getPreviousAction() : audioService.getNextAction())
						.setPackage(getPackageName()));
			} else if (playlist != null) {
				if (id == R.id.prev) {
					playlist.moveToPrevious();
				} else {
					playlist.moveToNext(AdvanceMode.MANUAL);
				}
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle_box) {
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
				setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
			} else {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
			}
		} else if (id == R.id.indicator_repeat_box) {
			// The repeat box cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. A null
			// playlist counts as OFF, so the first tap asks for ONE_TRACK.
			switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
			case OFF:
				setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
				break;
			case ONE_TRACK:
				setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
				break;
			case ALL_TRACKS:
				setRepeatMode(RepeatMode.OFF, "Repeat is off.");
				break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// onCreateContextMenu stores the list position as the item id and the action as the group:
		// 4 is share and 6 is track info.
		int position = item.getItemId();
		AudioItem selectedItem = playlist != null && playlist.isValidIndex(position) ? playlist.getItem(position) : null;
		switch (item.getGroupId()) {
		case 4:
			// context menu: Share
			if (selectedItem != null) {
				String messageText = buildNowPlayingText(selectedItem);
				if (messageText.length() == 0) {
					// Fallback when the item has neither title nor uri, so the shared text is
					// never empty.
					messageText = getString(R.string.listening_to) + " " + ActivityNavigation.getActivityTitle(this, activityIndex);
				}
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, messageText);
				startActivity(shareIntent);
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
			return true;
		case 6:
			// context menu: Show Track Info
			if (selectedItem != null) {
				// Must be set before showDialog, because onPrepareDialog reads it to choose and
				// start the fetch.
				trackInfoItem = selectedItem;
				showDialog(DIALOG_GETTING_TRACK_INFO);
			}
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		ViewStub headerControls = (ViewStub) findViewById(R.id.music_controls);
		headerControls.setLayoutResource(R.layout.radio_controls);
		// NO_ID keeps the inflated layout's own ids, so the findViewById calls below still locate
		// the buttons.
		headerControls.setInflatedId(View.NO_ID);
		headerControls.inflate();

		playButton = (ImageButton) findViewById(R.id.play);
		playButton.setOnClickListener(this);
		pauseButton = (ImageButton) findViewById(R.id.pause);
		pauseButton.setOnClickListener(this);
		stopButton = (ImageButton) findViewById(R.id.stop);
		stopButton.setOnClickListener(this);

		if (activityIndex == -1) {
			activityIndex = ActivityNavigation.getActivityIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		ActivityNavigation.configureHomeButton(actionBar, false);
		ActivityNavigation.setupNavigationSpinner(actionBar, activityIndex);
		ListView listView = getListView();
		registerForContextMenu(listView);

		findViewById(R.id.background_frosting).setBackgroundColor(0x7f333333);

		boolean trackInfoRequested = false;
		// Restores the track info and refresh flags so a recreated activity resumes the dialog and
		// the spinner where they were.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoRequested = (trackInfoItem != null || showingTrackInfo);
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Starts a load only when the manager is not already loading. Expandable playlists are
		// loaded from the saved JSON with a max age of 0 when track info was pending, otherwise
		// one day; the rest are built synchronously from resources.
		if (!Radio423_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio423_track_types, R.array.Radio423_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				Intent loadPlaylistIntent = new Intent("com.mivorio.dev9483.app93579.Radio423.PlaylistManager.action.LOAD", null,
						this, Radio423_PlaylistManager.class);
				loadPlaylistIntent.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.FILENAME", "Radio423_playlist.json");
				loadPlaylistIntent.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.MAX_AGE_MILLISECS",
						(showingTrackInfo || trackInfoRequested) ? 0L : DateUtils.DAY_IN_MILLIS);
				startService(loadPlaylistIntent);
			} else {
				playlist = buildPlaylist(new PlaylistExpander(this).setTrackResources(this, R.array.Radio423_track_files,
						R.array.Radio423_track_titles, R.array.Radio423_track_descriptions, R.array.Radio423_track_types));
				updateList(listView);
			}
		} else {
			// A load is already running. Flags are computed only on a fresh start, since a
			// recreated activity restored them above.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio423_track_types, R.array.Radio423_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio423_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// The hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.isAdReady(this);

		AppInitializer.initialize(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		if (playlist == null || !playlist.isValidIndex(position)) return;

		AudioItem selectedItem = playlist.getItem(position);
		if (selectedItem != null) {
			menu.setHeaderTitle(selectedItem.getTitle());
			menu.add(6, position, 0, R.string.audio_context_menu_track_info);
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}
		menu.add(4, position, 0, R.string.audio_context_menu_share);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_ABOUT:
			return DialogFactory.create(this);
		case DIALOG_TRACK_INFO:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			return new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(R.string.ok, new TrackInfoDismissListener(this))
					.setOnCancelListener(new TrackInfoCancelListener(this))
					.create();
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog tiDialog = new ProgressDialog(this);
			tiDialog.setMessage(getString(R.string.getting_track_info));
			tiDialog.setIndeterminate(true);
			tiDialog.setOnCancelListener(new TrackInfoCancelTaskListener(this));
			return tiDialog;
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share action provider is off in this section: Share is in the context menu.
		menu.removeItem(R.id.share);

		inflater.inflate(R.menu.default_options_menu, menu);
		// Without a refresh action the item is removed and refreshItem nulled, so
		// showRefreshProgress only records the request.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancelling prevents a late callback from touching a destroyed activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		trackInfoItem = null;
		audioService = null;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		playTrack(position);
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stop, refresh, repeat (with a playlist) and goto return at once. The shuffle cases break
		// and fall through to ActivityNavigation.
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction()).setPackage(getPackageName()));
			}
			return true;
		case R.id.refresh:
			// The position is saved first so the list returns to it when the expanded playlist is
			// shown.
			saveListPosition();
			expandPlaylist();
			return true;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
		case R.id.repeat_mode_single:
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(item.getItemId() == R.id.repeat_mode_off ? RepeatMode.OFF
						: item.getItemId() == R.id.repeat_mode_single ? RepeatMode.ONE_TRACK : RepeatMode.ALL_TRACKS, null);
				return true;
			}
			break;
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
			return true;
		}
		// Shuffle items are passed on, as in the other sections.
		if (!ActivityNavigation.handleOptionsItem(this, item)) {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saved on every pause so updateList can restore the scroll position later.
		saveListPosition();
		AdManager.clearPendingAd();
		AdManager.resetAdNetworks();
	}

	// Shows one heading/line/text group of the track info dialog, or hides it when the value is empty.
	private void showInfoField(int headingId, int lineId, int textId, String value) {
		boolean shown = value != null && value.length() > 0;
		int visibility = shown ? View.VISIBLE : View.GONE;
		trackInfoView.findViewById(headingId).setVisibility(visibility);
		trackInfoView.findViewById(lineId).setVisibility(visibility);
		TextView text = (TextView) trackInfoView.findViewById(textId);
		text.setVisibility(visibility);
		if (shown) {
			text.setText(value);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// The track info dialog is refilled from the stored fields only while showingTrackInfo is
		// set and the view exists.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
					titleText.setText(trackInfoTitle);
				} else {
					titleText.setText(getString(R.string.no_title));
				}
				showInfoField(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
				showInfoField(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
				showInfoField(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
				showInfoField(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
				showInfoField(R.id.description_heading, R.id.description_line, R.id.description_text, trackInfoDescription);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
					// Posted so the saved scroll offset is applied after the ScrollView has been
					// laid out.
					scrollView.post(new TrackInfoScrollRunnable(this, scrollView));
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// The loader depends on the source: live streams use ResourceLoadTask, assets use
			// MetadataLoader on a file descriptor, and anything else uses RemoteLoadTask on the
			// uri.
			AudioItem item = trackInfoItem;
			if (item == null) {
				handler.post(new TrackInfoErrorRunnable423(this));
			} else if (item.getSourceType().isLiveStream()) {
				ResourceLoadTask task = new ResourceLoadTask(new TrackInfoCallback423(this, item));
				trackInfoTask = task;
				task.execute(item.getUri());
			} else if (item.isAsset()) {
				MetadataLoader task = new MetadataLoader(new TrackInfoCallback(this, item));
				trackInfoTask = task;
				try {
					String path = item.getUri();
					// Without a playlist, the same folder that buildPlaylist uses is assumed.
					String folder = playlist != null ? playlist.getFolder() : "Radio423/radio_playlist_93579_9483_423";
					if (folder != null && !"".equals(folder)) {
						path = folder + "/" + path;
					}
					AssetFileDescriptor fd = getAssets().openFd(path);
					task.execute(fd);
				} catch (IOException e) {
					e.printStackTrace();
					trackInfoTask = null;
					trackInfoItem = null;
					handler.post(new TrackInfoRunnable(this, item));
				}
			} else {
				RemoteLoadTask task = new RemoteLoadTask(new TrackInfoCallback(this, item));
				trackInfoTask = task;
				task.execute(item.getUri());
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdManager.onActivityResumedAds(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			// Read live from the dialog's ScrollView, so a rotation reopens the description at the
			// same place.
			trackInfoScrollY = trackInfoView.findViewById(R.id.scrollview).getScrollY();
			outState.putInt("TrackInfoScrollY", trackInfoScrollY);
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();


		ActivityNavigation.selectNavigationItem(getSupportActionBar(), activityIndex);

		// Binds the audio service with its START action and the cache service together, once per
		// start/stop cycle.
		if (!audioServiceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev9483.app93579.audio.action.START").setPackage(getPackageName());
			intent.putExtra("com.mivorio.dev9483.app93579.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class).setAction("com.mivorio.dev9483.app93579.AudioCache.action.START"), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only when the field is null, and onStop nulls it after
		// unregistering, so a receiver is never registered twice.
		if (audioServiceReceiver == null) {
			IntentFilter audioServiceFilter = new IntentFilter("com.mivorio.dev9483.app93579.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev9483.app93579.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev9483.app93579.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev9483.app93579.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev9483.app93579.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			registerReceiver(audioServiceReceiver, audioServiceFilter);
		}

		if (playlistManagerReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter(
					"com.mivorio.dev9483.app93579.Radio423.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.mivorio.dev9483.app93579.Radio423.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.mivorio.dev9483.app93579.Radio423.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.mivorio.dev9483.app93579.Radio423.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.mivorio.dev9483.app93579.Radio423.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			registerReceiver(playlistManagerReceiver, playlistFilter);
		}

		// Refreshes the display if the service is already connected; otherwise it returns early.
		updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is written back on every stop unless a save is already running.
		if (playlistExpandable && !Radio423_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		if (audioServiceBound) {
			unbindService(audioConnection);
			audioServiceBound = false;
			bindRequested = false;
		}

		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Cached views are dropped so the next start looks them up again.
		trackTitleView = null;
		progressBar = null;

		hideRefreshProgress();

		AdManager.initAdNetworks();
	}

	public static class AudioServiceReceiver extends BroadcastReceiver {
		final Radio423 activity;

		public AudioServiceReceiver(Radio423 context) {
			super();
			this.activity = context;
		}

		// Stops the blink and shows the time.
		private void stopBlinking() {
			activity.blinkTimer.stop();
			if (activity.timeView != null) {
				activity.timeView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// All broadcasts are ignored while the service plays a different playlist, so another
			// section's track never appears here.
			if (!activity.isPlaylistPlaying()) {
				return;
			}

			if ("com.mivorio.dev9483.app93579.broadcast.STATE_CHANGED".equals(action)) {
				PlayerState state = PlayerState.valueOf(intent.getStringExtra("com.mivorio.dev9483.app93579.extra.STATE"));
				switch (state) {
				case Playing:
					activity.updateNowPlaying();
					activity.updatePlayPauseButtons(true);
					stopBlinking();
					break;
				case Preparing:
					activity.setTrackTitle(activity.audioService.getNowPlayingText());
					activity.updatePlayPauseButtons(true);
					stopBlinking();
					if (activity.progressBar != null) {
						activity.progressBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				// Paused starts the blink timer, and the other states stop it and show the time.
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.blinkTimer.start();
					break;
				case Stopped:
					if (activity.progressBar == null) {
						activity.progressBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					activity.progressBar.setProgress(0);
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);
					stopBlinking();
					// Clears the title unless it already shows the no_track text, so that message
					// stays visible after a stop.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				}

				((BaseAdapter) activity.getListAdapter()).notifyDataSetChanged();
			} else if ("com.mivorio.dev9483.app93579.broadcast.POSITION_CHANGED".equals(action)) {
				int position = intent.getIntExtra("com.mivorio.dev9483.app93579.extra.SEEK_POSITION", 0);
				if (activity.progressBar != null) {
					activity.progressBar.setProgress(position);
				}
				activity.setCurrentTime(TimeFormat.format(position));
			} else if ("com.mivorio.dev9483.app93579.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev9483.app93579.extra.NOW_PLAYING_TEXT");
				// An empty text shows no_track. When the service is stopped, a real title is
				// cleared instead, matching the Stopped case.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else if (activity.audioService.getState() == PlayerState.Stopped) {
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				}
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.mivorio.dev9483.app93579.broadcast.ERROR".equals(action)) {
				String errorText = intent.getStringExtra("com.mivorio.dev9483.app93579.extra.ERROR_MESSAGE");
				if (errorText != null) {
					activity.setTrackTitle(errorText);
				}
			}
		}
	}

	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio423 activity;

		public PlaylistManagerReceiver(Radio423 context) {
			super();
			this.activity = context;
		}

		// Shows a loaded or expanded playlist and hands it to the service when that plays this
		// playlist or none.
		private boolean adopt(Intent intent) {
			// Computed before activity.playlist is replaced, because afterwards the comparison
			// would be against the new list.
			boolean replaceActiveQueue = false;
			if (activity.audioService != null) {
				Playlist serviceQueue = activity.audioService.getPlaylist();
				replaceActiveQueue = serviceQueue == null || serviceQueue.isSamePlaylist(activity.playlist);
			}

			// Read before the replacement too, since getPlaylistMode consults activity.playlist,
			// so the loaded list keeps the current shuffle setting.
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist loadedPlaylist = intent.getParcelableExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.PLAYLIST");
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(RepeatMode.OFF);
				activity.playlist.setPlaylistMode(playlistMode);

				activity.attachPlaylistToService(activity.playlist);

				activity.updateList(activity.getListView());

				if (replaceActiveQueue && activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
			}
			return loadedPlaylist != null;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev9483.app93579.Radio423.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// A successful load is saved back and the display refreshed. If this playlist is
				// paused, the blink restarts.
				if (adopt(intent)) {
					activity.savePlaylist();
					activity.updateNowPlaying();
					if (activity.isPlaylistPlaying() && activity.audioService.getState() == PlayerState.Paused) {
						startBlinking(activity);
					}
				}
			} else if ("com.mivorio.dev9483.app93579.Radio423.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// With no saved playlist to load, expansion is started instead.
				activity.expandPlaylist();
			} else if ("com.mivorio.dev9483.app93579.Radio423.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				adopt(intent);
				activity.hideRefreshProgress();
			} else if ("com.mivorio.dev9483.app93579.Radio423.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.STATUS");
				// The spinner is hidden only for expansion errors, because only expansion showed
				// it.
				if (status != null && PlaylistStatus.valueOf(status) == PlaylistStatus.ERROR_EXPANDING) {
					activity.hideRefreshProgress();
				}
			}
		}
	}
}
