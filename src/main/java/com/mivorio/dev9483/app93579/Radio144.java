/*
 * Shows a radio playlist as a list and drives playback by starting a bound audio service with
 * play, pause, stop, previous and next intents. onCreate either asks the playlist-manager service
 * to load a saved, expandable playlist or builds one at once from resource arrays. A loaded or
 * expanded playlist comes back as a broadcast to PlaylistManagerReceiver, which installs it and
 * hands it to the audio service. Playback broadcasts reach AudioServiceReceiver, which updates the
 * title, elapsed time, seek bar, buttons and blink timer. Services and receivers are bound and
 * registered in onStart and released in onStop, so audioService and audioCacheService are only
 * usable between those two calls. Shuffle and repeat choices are stored in shared preferences and
 * applied to both the local playlist and the service's queue.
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
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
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

/**
 * The activity is its own click listener, so onCreate can attach the play, pause and stop header
 * buttons to it and onClick can dispatch on the view id.
 */
public class Radio144 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * -1 means the navigation index has not been looked up yet; onCreate fills it once from
	 * ActivityNavigation. It selects the navigation spinner item and supplies the fallback title
	 * for shared text.
	 */
	int activityIndex = -1;
	/**
	 * The activity's own playlist, null until onCreate builds it or PlaylistManagerReceiver
	 * installs a loaded or expanded one, which is why nearly every path checks it for null first.
	 */
	Playlist playlist;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	
	/**
	 * Created lazily by showToast and then reused; later messages only change its text before it
	 * is shown again.
	 */
	private Toast toast = null;

	/**
	 * Reference to the bound playback service; it is null before the connection arrives and is
	 * cleared again in onDestroy.
	 */
	AudioService audioService;
	/**
	 * Reference to the bound cache service; clearCacheState sets it back to null. Context-menu
	 * download, delete and progress actions use it directly when present and otherwise fall back
	 * to intents.
	 */
	AudioCacheService audioCacheService;

	/**
	 * serviceBound and cacheBound decide whether onStop calls unbindService on audioConnection and
	 * cacheConnection.
	 */
	boolean serviceBound = false;
	boolean cacheBound = false;
	/**
	 * Set as soon as bindService is called, so a second onStart or playTrack does not bind again
	 * before the connection reports back. onStop clears it only when the audio service was
	 * actually bound.
	 */
	private boolean bindRequested = false;
	
	/**
	 * These flags decide both which context-menu entries onCreateContextMenu adds and whether
	 * onContextItemSelected acts on them. As set here, only sharing is on.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	
	/**
	 * When true, the share menu item uses a ShareActionProvider filled from buildShareIntent;
	 * otherwise onCreateOptionsMenu removes that item.
	 */
	private boolean shareProviderEnabled = false;

	/**
	 * Looked up lazily by setElapsedTime; updatePlaybackUi posts positionUpdater on it, and the
	 * blink logic makes it visible again.
	 */
	TextView timeCurrentView;
	/**
	 * Mirrors the text last passed to setTrackTitle. It is saved across recreation and compared
	 * with the no_track string to decide whether a stopped player clears the title.
	 */
	String statusText;
	/**
	 * Set back to null by playTrack and onStop so that the next updatePlaybackUi fetches the title
	 * from the service again.
	 */
	private TextView trackTitleView;

	private ImageView albumArtView;

	/**
	 * Started when playback pauses and stopped on Playing, Preparing and Stopped. Each stop is
	 * followed by making the elapsed-time view visible again.
	 */
	RepeatingTimer blinkTimer = new RepeatingTimer(new BlinkTask(this));
	/**
	 * Main-thread handler used by onPrepareDialog to post follow-up work when track information
	 * cannot be loaded.
	 */
	private final Handler handler = new Handler();
	/**
	 * Posted on timeCurrentView one second after updatePlaybackUi finds the service playing.
	 */
	Runnable positionUpdater = new ProgressUpdater(this);
	
	private PlaylistManagerReceiver playlistManagerReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private AudioServiceReceiver audioServiceReceiver;

	/**
	 * The item whose track information is being fetched. It is saved as "GettingTrackInfo" so that
	 * a recreated activity can tell that a track-info request was in progress.
	 */
	AudioItem trackInfoItem;
	AudioCache pendingLoad;
	boolean showingTrackInfo;
	/**
	 * Field values shown in the track-info dialog. They are saved and restored with the instance
	 * state so that the dialog survives recreation.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, 
			trackInfoShoutcast, trackInfoDescription;
	private Radio144CacheTask loadTask;
	/**
	 * The loader that is currently fetching track information; onDestroy cancels it.
	 */
	Cancelable currentTask;

	/**
	 * Used both by onStart and by playTrack when they bind the audio service.
	 */
	private ServiceConnection audioConnection = new PlayerServiceConnection(this);
	
	/**
	 * Vertical scroll of the track-info dialog, read in onSaveInstanceState only while the dialog
	 * is showing and restored in onCreate.
	 */
	int trackInfoScrollY;
	private View trackInfoView;

	/**
	 * Records a spinner request made before the options menu created refreshItem;
	 * onCreateOptionsMenu replays it.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is true when the playlist is
	 * expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * True when the playlist comes from the playlist-manager service; onStop then asks that
	 * service to save it.
	 */
	private boolean playlistExpandable;
	/**
	 * True between onRetainNonConfigurationInstance and the next onPause.
	 */
	private boolean retainingInstance;
	/**
	 * The refresh menu item, or null when the menu has no refresh action or has not been created
	 * yet.
	 */
	private MenuItem refreshItem;
	/**
	 * List view state taken in onSaveInstanceState and applied once in onResume.
	 */
	private Parcelable listState;
	/**
	 * Added to adapter positions to get playlist indexes. Nothing in this class assigns it, so it
	 * stays 0 and the two kinds of position are the same.
	 */
	private int listOffset;

	boolean blinkVisible = false;

	/**
	 * Connection for the cache service, bound next to the audio service in onStart and unbound in
	 * onStop when cacheBound is set.
	 */
	private ServiceConnection cacheConnection = 
			new CacheServiceConnection144(this);
	/**
	 * Looked up lazily in the Stopped branch of AudioServiceReceiver and cleared in onStop.
	 */
	SeekBar seekBar;

	/**
	 * Builds the text "<listening_to> title (album, artist, year) uri", leaving out empty parts.
	 * For example, title "Song", no album, artist "Band" and year "1999" give "<listening_to> Song
	 * (Band, 1999)", and the uri is appended only when the item reports a shareable uri. With no
	 * title the result is "<listening_to> <uri>". A null item, or one with neither title nor uri,
	 * gives "", and callers treat that as the signal to use a fallback.
	 */
	private String buildNowPlayingText(AudioItem currentItem) {
		String nowPlayingText = "";

		if (currentItem != null) {
			String listeningToText =
					getString(R.string.listening_to);
			String itemTitle = currentItem.getTitle();
			if (itemTitle != null && itemTitle.length() > 0) {
				nowPlayingText = listeningToText + " " + itemTitle;

				String albumName = currentItem.getAlbum();
				boolean hasAlbumName = (albumName != null
						&& albumName.length() > 0);

				String artistName = currentItem.getArtist();
				boolean hasArtistName = (artistName != null
						&& artistName.length() > 0);

				String yearName = currentItem.getYear();
				boolean hasYearName = (yearName != null
						&& yearName.length() > 0);

				// The opening parenthesis is written only when at least one of album, artist or
				// year is present, so an item with only a title gets no empty "()".
				if (hasAlbumName || hasArtistName || hasYearName) {
					nowPlayingText += " (";
					if (hasAlbumName) {
						nowPlayingText += albumName;
						if (hasArtistName) {
							nowPlayingText += ", " + artistName;
						}
						if (hasYearName) {
							nowPlayingText += ", " + yearName;
						}
					} else if (hasArtistName) {
						nowPlayingText += artistName;
						if (hasYearName) {
							nowPlayingText += ", " + yearName;
						}
					} else if (hasYearName) {
						nowPlayingText += yearName;
					}
					nowPlayingText += ")";
				}

				if (currentItem.hasShareableUri()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}
					nowPlayingText += currentItem.getUri();
				}
			} else {
				String location = currentItem.getUri();
				if (location != null && location.length() > 0) {
					nowPlayingText = listeningToText + " "
							+ currentItem.getUri();
				}
			}
		}

		return nowPlayingText;
	}

	/**
	 * Applies the mode to both the local playlist and the service's queue so that the two agree
	 * even when the service plays this playlist. The enum name is then stored under PLAYLIST_MODE
	 * with a synchronous commit. A null or empty message, as the options-menu paths pass, shows no
	 * toast.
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
		SharedPreferences preferences = 
				getSharedPreferences("com.mivorio.dev9483.app93579.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				// Stored as the enum name, so reading it back needs a name that matches an
				// existing PlaylistMode constant.
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Same pattern as setPlaylistMode: the service first, then the local playlist, then
	 * REPEAT_MODE in preferences, then an optional toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, 
			String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences preferences = 
				getSharedPreferences("com.mivorio.dev9483.app93579.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Ignores null or empty messages.
	 */
	private void showToast(String message) {
		if (message == null || message.length() == 0) return;
		
		if (toast == null) {
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}
		if (toast != null) {
			toast.setText(message);
			toast.show();
		}
	}

	/**
	 * The pause button is shown only when the service is playing and its queue is this playlist;
	 * in every other case the play button is shown. For example, while the service plays a
	 * different playlist this screen still offers play.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		boolean isThisPlaylist;
		isThisPlaylist = isPlaying && isPlayingThisPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isThisPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isThisPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// True when the given track has a cached copy on disk.
	boolean isCached(String uri) {
		// Returns false when the cache service is not bound or the uri is empty; otherwise checks
		// that the file at the service's cache path for that uri exists.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Starts playback at a playlist index. It sets the playlist's current index first so that the
	 * service receives a playlist already pointing at that track, then starts the play action with
	 * TRACK_INDEX.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// The index is used as an adapter position here, which matches the playlist index because
		// listOffset is 0.
		AudioItem songToPlay = (AudioItem) getListAdapter().getItem(index);
		
		// These early returns still leave the playlist's current index moved to the requested
		// track.
		if (songToPlay == null) return;
		
		if (audioService == null) return;

		audioService.setPlaylist(playlist);
		audioService.updatePlaylist();

		audioService.setAutoPlay(false);

		Intent intent = new Intent(audioService.getPlayAction()).setPackage(getPackageName());
		intent.putExtra("com.mivorio.dev9483.app93579.extra.TRACK_INDEX", index);
		startService(intent);

		// Clearing the cached view makes updatePlaybackUi reload the title, because it only sets
		// the title while trackTitleView is null.
		trackTitleView = null;

		// When not yet bound, the play intent also serves as the bind intent; the UI is then
		// refreshed through the connection instead of directly.
		if (!serviceBound) {
			bindRequested = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			updatePlaybackUi();
		}
	}

	// Hands a newly loaded playlist to the audio service, keeping the
	// service's current track selected when it is the same playlist.
	private void attachPlaylistToService(Playlist newPlaylist) {
		// Hands a new playlist to the service only when it is acceptable. If the service has no
		// queue, the new playlist is installed directly. If its queue is a different playlist,
		// nothing changes. If it is the same playlist under another object, the service's current
		// track is searched for in the new playlist.
		if (audioService != null && newPlaylist != null) {
			Playlist playlistForService = audioService.getPlaylist();
			if (playlistForService != null) {
				Playlist.clearCache();
				// When the service's queue equals the current playlist object, the index matching
				// is skipped and only the player state is copied.
				if (!playlistForService.equals(playlist)) {
					if (!playlistForService.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Example: the old queue's index 3 no longer holds the service's current item,
					// which now sits at index 5 in the new list. indexOf finds 5, and if the item
					// does not match, the uri lookup is tried next.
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
					// An index of -1, or one outside the new list, leaves the new playlist's own
					// current index as it is.
					if (newPlaylist.isValidIndex(indexToMaintain)) {
						newPlaylist.setCurrentIndex(indexToMaintain);
					}
				}
				// Copying the service's state lets the list adapter show the right playing or
				// paused marker for the new playlist.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}

	/**
	 * Finds the elapsed-time view on first use and silently does nothing if the layout lacks it.
	 */
	void setElapsedTime(String elapsedTime) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(elapsedTime);
		}
	}

	/**
	 * These static helpers each reset one field on the activity they are given rather than on
	 * this.
	 */
	static void clearTrackInfoTask(Radio144 radio) {
		radio.currentTask = null;
	}

	static void clearTrackInfoItem(Radio144 radio) {
		radio.trackInfoItem = null;
	}

	static void resetTrackInfoScroll(Radio144 radio) {
		radio.trackInfoScrollY = 0;
	}

	static void startBlinking(Radio144 radio) {
		radio.blinkTimer.start();
	}

	static void clearCacheState(Radio144 radio) {
		radio.audioCacheService = null;
	}

	/**
	 * Returns the fully qualified class name.
	 */
	static String getClientTag() {
		return Radio144.class.getName();
	}

	/**
	 * Maps the three RingtoneManager types to display strings used inside error toasts. Any other
	 * value throws IllegalArgumentException; startSetRingtone only passes the three constants.
	 */
	private String describeRingtoneType(int ringtoneType) {
		String typeName;
		switch (ringtoneType) {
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
	 * Keeps statusText in step with the view so that the text can be saved across recreation and
	 * compared with no_track even when the view is missing.
	 */
	private void setTrackTitle(String title) {
		statusText = title;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Asks the playlist-manager service to expand the playlist. It sends a template playlist with
	 * the folder, current shuffle mode and repeat OFF, together with the resource arrays and the
	 * file name used by LOAD and SAVE, and requests a save afterwards. The result comes back as
	 * PLAYLIST_EXPANDED, and the refresh spinner runs until then.
	 */
	final void expandPlaylist() {
		Intent loadIntent =
				new Intent("com.mivorio.dev9483.app93579.Radio144" 
							+ ".PlaylistManager.action.EXPAND", null,
						this, Radio144_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistExpander(this)
				.setFolder("Radio144/radio_playlist_93579_9483_144")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClassName(getClass().getName())
				.build();
		if (newPlaylist != null) {
			loadIntent.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.PLAYLIST", 
					newPlaylist);
			loadIntent.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio144_track_files);
			loadIntent.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio144_track_titles);
			loadIntent.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio144_track_descriptions);
			loadIntent.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio144_track_types);
			loadIntent.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.FILENAME",
					"Radio144_playlist.json");
			loadIntent.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(loadIntent);
			showRefreshProgress();
		} else {
			// When no template can be built, the list is rebound to the existing playlist so that
			// the screen still shows something.
			Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/**
	 * Prefers the local playlist's mode, then the service's, then SEQUENTIAL when neither is
	 * available.
	 */
	final PlaylistMode getPlaylistMode() {
	    PlaylistMode effectiveMode = null;
	    if (effectiveMode == null) {
	        if (playlist != null) {
	            effectiveMode = playlist.getPlaylistMode();
	        } else if (audioService != null) {
	            effectiveMode = audioService.getPlaylistMode();
	        } else {
	            effectiveMode = PlaylistMode.SEQUENTIAL;
	        }
	    }
	    return effectiveMode;
	}

	/**
	 * Creates the adapter the first time and later only swaps its playlist, which keeps list
	 * state. It then scrolls to the index and top offset that saveListPosition stored, defaulting
	 * to row 0 at offset 0.
	 */
	private void updateList(ListView listView) {
	    if (listView != null) {
	        if (getListAdapter() == null) {
	            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio144));
	        } else {
	            PlaylistAdapter adapter =
	                    (PlaylistAdapter) getListAdapter();
	            if (adapter != null) {
	                adapter.setPlaylist(playlist);
	            }
	        }

	        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	        if (prefs != null) {
	            int listIndex = prefs.getInt("listIndex", 0);
	            int listTop = prefs.getInt("listTop", 0);
	            getListView().setSelectionFromTop(listIndex, listTop);
	        }
	    }
	}

	/**
	 * Records the first visible row and its pixel offset so that updateList can restore the exact
	 * scroll; for example, index 12 with top -40 means row 12 is scrolled 40 px above the list
	 * top. It also stores the playlist's player state and current track, and is called from
	 * onPause and before a refresh.
	 */
	private void saveListPosition() {
	    int index = getListView().getFirstVisiblePosition();
	    View v = getListView().getChildAt(0);
	    int top = (v == null) ? 0 : v.getTop();

	    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	    if (prefs != null) {
	        SharedPreferences.Editor editor = prefs.edit();
	        if (editor != null) {
	            editor.putInt("listIndex", index);
	            editor.putInt("listTop", top);
	            if (playlist != null) {
    	            editor.putString("playerState", playlist.getPlayerState().name());
    	            editor.putInt("currentTrack", playlist.getCurrentIndex());
	            }
	            editor.commit();
	        }
	    }
	}

	/**
	 * True whenever the bound service's queue is the same playlist as this one. It does not check
	 * whether audio is running, so callers that need that also ask audioService.isPlaying.
	 */
	final boolean isPlayingThisPlaylist() {
	    return (audioService != null)
	            && (playlist != null)
	            && (playlist.isSamePlaylist(audioService.getPlaylist()));
	}
	
	/**
	 * Chooses share text in order. First comes the service's now-playing text when it has a track,
	 * skipping the no_track placeholder and adding the uri if shareable. Next comes the local
	 * playlist's current item through buildNowPlayingText. Last comes "<listening_to> <activity
	 * title>". The result is a plain-text ACTION_SEND intent.
	 */
	private Intent buildShareIntent() {
	    String text = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0
                    && !title.equals(getString(R.string.no_track))) {
                String listeningText =
                        getString(R.string.listening_to);
                text = listeningText + " " + title;
            }
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.hasShareableUri()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += currentItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem currentItem = playlist.getCurrentItem();
            text = buildNowPlayingText(currentItem);
        }
        if (text.length() == 0) {
            String activityName = ActivityNavigation
                    .getActivityTitle(this, activityIndex);
            String listeningText =
                    getString(R.string.listening_to);
            text = listeningText + " " + activityName;
        }
        Intent shareIntent =
                new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        return shareIntent;
	}

	/**
	 * If the refresh menu item does not exist yet, only the request is remembered and
	 * onCreateOptionsMenu starts the spinner once the item exists.
	 */
	private void showRefreshProgress() {
	    if (refreshItem != null) {
	        refreshItem
	                .setActionView(R.layout.actionbar_indeterminate_progress);
	        startProgressWhenReady = false;
	    } else {
	        startProgressWhenReady = true;
	    }
	}

	/* package */ final void hideRefreshProgress() {
	    // Clears both the visible spinner and any deferred request, so a later menu rebuild does
	    // not restart it.
	    if (refreshItem != null) {
	        refreshItem.setActionView(null);
	    }
	    startProgressWhenReady = false;
	}

	/* package */ final void updatePlaybackUi() {
        // Does nothing until the service is connected, and nothing when the service plays another
        // playlist.
        if (audioService == null) {
            return;
        }
	    if (isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is fetched only when the view cache was cleared, which avoids
                // overwriting titles set by broadcasts in the meantime.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                // A position of -1 means the service has no position, and it is shown as "0:00".
                if (position != -1) {
                    setElapsedTime(TimeFormat
                            .format(position));
                } else {
                    setElapsedTime("0:00");
                }
                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.postDelayed(positionUpdater, 1000L);
                }
            } else {
                setElapsedTime("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
	}

	/* package */ final void savePlaylist() {
	    // Sends the current playlist to the manager under the same file name that LOAD reads; the
	    // PLAYLIST_SAVED reply changes nothing here.
	    Intent saveIntent =
	            new Intent("com.mivorio.dev9483.app93579.Radio144" 
	            					+ ".PlaylistManager.action.SAVE", null,
	                    this, Radio144_PlaylistManager.class);
	    saveIntent
	            .putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.FILENAME",
	                    "Radio144_playlist.json");
	    saveIntent.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.PLAYLIST",
                playlist);
	    startService(saveIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The AdManager hook runs before the default handling, which finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		AdManager.onBackPressedAds(this);
		super.onBackPressed();
	}

	/**
	 * Dispatches header button clicks. Play installs this playlist in the service and starts at
	 * its current index, or 0 without a playlist, passing the same PLAYER_TYPE value that onStart
	 * uses. Previous and next go to the service only when it plays this playlist; otherwise they
	 * move the local current index and refresh the rows so that the highlight follows.
	 */
	@Override
	public void onClick(View view) {
		if (view == null) return;

		int id = view.getId();
		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();

				Intent intent = new Intent(audioService.getPlayAction()).setPackage(getPackageName());
				int index = 0;
				if (playlist != null) {
					index = playlist.getCurrentIndex();
				}
				intent.putExtra("com.mivorio.dev9483.app93579.extra.TRACK_INDEX", index);
				intent.putExtra("com.mivorio.dev9483.app93579.extra.PLAYER_TYPE", 3);
				startService(intent);
			}
			return;
		} else if (id == R.id.pause) {
			if (audioService != null) {
				startService(new Intent(audioService.getPauseAction()).setPackage(getPackageName()));
			}
			return;
		} else if (id == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction()).setPackage(getPackageName()));
			}
			return;
		} else if (id == R.id.prev) {
			if (isPlayingThisPlaylist()) {
				startService(new Intent(audioService.getPreviousAction()).setPackage(getPackageName()));
			} else if (playlist != null) {
				playlist.moveToPrevious();
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, 
						Toast.LENGTH_LONG).show();
			}
			return;
		} else if (id == R.id.next) {
			if (isPlayingThisPlaylist()) {
				startService(new Intent(audioService.getNextAction()).setPackage(getPackageName()));
			} else if (playlist != null) {
				playlist.moveToNext(AdvanceMode.MANUAL);
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, 
						Toast.LENGTH_LONG).show();
			}
			return;
		} else if (id == R.id.indicator_shuffle_box) {
			// Any mode other than SEQUENTIAL counts as on, so the toggle always switches between
			// SHUFFLE and SEQUENTIAL.
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
				setPlaylistMode(PlaylistMode.SHUFFLE, 
						"Shuffle is on.");
			} else {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, 
						"Shuffle is off.");
			}
		} else if (id == R.id.indicator_repeat_box) {
			// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, OFF. Without a playlist the mode reads as
			// OFF, so the first press selects ONE_TRACK.
			switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
			case OFF:
				// change to ONE_TRACK
				setRepeatMode(RepeatMode.ONE_TRACK, 
						"Repeating current song.");
				break;
			case ONE_TRACK:
				// change to ALL_TRACKS
				setRepeatMode(RepeatMode.ALL_TRACKS, 
						"Repeating all songs.");
				break;
			case ALL_TRACKS:
				// change to OFF
				setRepeatMode(RepeatMode.OFF, "Repeat is off.");
				break;
			}
		}
	}

	/**
	 * The menu item id carries the adapter position and the group id carries the action, as set up
	 * in onCreateContextMenu. An id of -1 and unknown groups go to the superclass; every known
	 * group reports the item as handled even when its guard causes it to do nothing.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		int position = item.getItemId();
		if (position != -1) {
			// Calculate the playlist position of the selected item.
			position = listOffset + position;
			handled = true;
			switch (item.getGroupId()) {
			case 1:
				// context menu: Set Ringtone
				if (ringtoneEnabled) {
					startSetRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				// context menu: Set Notification Sound
				if (notificationSoundEnabled) {
					startSetRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				// context menu: Set Alarm Sound
				if (alarmSoundEnabled) {
					startSetRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				// context menu: Share
				if (!shareEnabled) {
					break;
				}
				Intent shareIntent = null;
				if (playlist != null) {
					// The share text reuses buildNowPlayingText for the chosen row, falling back
					// to the activity title when the row has neither title nor uri.
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						String messageText = buildNowPlayingText(selectedItem);
						if (messageText.length() == 0) {
							String activityName = ActivityNavigation
									.getActivityTitle(this, activityIndex);
							String listeningText = getString(R.string.listening_to);
							messageText = listeningText + " " + activityName;
						}
						shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_TEXT, messageText);
					} else {
						Toast.makeText(this, 
								R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_attached_playlist, 
							Toast.LENGTH_LONG).show();
				}
				if (shareIntent != null) {
					startActivity(shareIntent);
				}
				break;
			case 6:
				// context menu: Show Track Info
				if (playlist == null) {
					break;
				}
				// Live streams and files both set trackInfoItem and open the progress dialog;
				// onPrepareDialog then picks the loader that fits the item.
				AudioItem playlistItem = playlist.getItem(position);
				if (playlistItem != null) {
					if (playlistItem.getSourceType().isLiveStream()) {
					    trackInfoItem = playlistItem;
					    showDialog(DIALOG_GETTING_TRACK_INFO);
						break;
					}

					trackInfoItem = playlistItem;
					showDialog(DIALOG_GETTING_TRACK_INFO);
				}
				break;
			case 11:
				// context menu: Download and play
				if (playlist == null) {
					break;
				}
				// Downloads are refused for missing items, items that are not downloadable and
				// live streams. The bound cache service is called directly when present; otherwise
				// a DOWNLOAD intent carries the uri and the autoplay flag.
				playlistItem = playlist.getItem(position);
				if (playlistItem == null || !playlistItem.isDownloadable() 
						|| playlistItem.getSourceType().isLiveStream()) {
					break;
				}
				if (audioCacheService != null) {
					audioCacheService.download(playlistItem.getUri(), false, true);
				} else {
					Intent addItemIntent =
							new Intent("com.mivorio.dev9483.app93579.AudioCache.action.DOWNLOAD");
					addItemIntent
							.putExtra("com.mivorio.dev9483.app93579.extra.FROM_URI", 
									playlistItem.getUri());
					addItemIntent
							.putExtra("com.mivorio.dev9483.app93579.extra.AUTOPLAY", true);
					startService(addItemIntent);
				}
				break;
			case 12:
				// context menu: Download
				if (playlist == null) {
					break;
				}
				playlistItem = playlist.getItem(position);
				if (playlistItem == null || !playlistItem.isDownloadable() 
						|| playlistItem.getSourceType().isLiveStream()) {
					break;
				}
				if (audioCacheService != null) {
					audioCacheService.download(playlistItem.getUri(), false, false);
				} else {
					Intent addItemIntent =
							new Intent("com.mivorio.dev9483.app93579.AudioCache.action.DOWNLOAD");
					addItemIntent
							.putExtra("com.mivorio.dev9483.app93579.extra.FROM_URI", 
									playlistItem.getUri());
					addItemIntent
							.putExtra("com.mivorio.dev9483.app93579.extra.AUTOPLAY", false);
					startService(addItemIntent);
				}
				break;
			case 13:
				// Cancelling a download needs the bound cache service and has no intent fallback.
				if (playlist == null || audioCacheService == null) {
					break;
				}
				playlistItem = playlist.getItem(position);
				if (playlistItem == null) {
					break;
				}
				audioCacheService.cancelDownload(playlistItem.getUri());
				break;
			case 14:
				// context menu: Play
				playTrack(position);
				break;
			case 15:
				// context menu: Play
				playTrack(position);
				break;
			case 16:
				// context menu: Pause
				if (audioService == null) {
					break;
				}
				if (playlist == null) {
					break;
				}
				boolean isPlayingTrack;
				// Pause and stop act only when the row is the current index of the playlist the
				// service is playing, so choosing them on another row does nothing.
				isPlayingTrack = playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(position);
				if (isPlayingTrack) {
					audioService.updatePlaylist();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction()).setPackage(getPackageName()));
				}
				break;
			case 17:
				// context menu: Stop
				if (audioService == null) {
					break;
				}
				if (playlist == null) {
					break;
				}
				boolean isPlayingThisTrack = false;
				if (playlist != null) {
					isPlayingThisTrack = (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position));
				}
				if (isPlayingThisTrack) {
					audioService.updatePlaylist();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction()).setPackage(getPackageName()));
				}
				break;
			case 18:
				if (audioService == null) {
					break;
				}
				if (playlist == null) {
					break;
				}
				boolean listChanged = false;
				isPlayingTrack = false;
				if (playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(position)) {
							isPlayingTrack = true;
						}
					}
				}
				// When the row is the current track, the service's progress is also reset, and the
				// cache service's stored progress for that uri is set to 0. The list is then
				// refreshed so that progress indicators redraw.
				if (isPlayingTrack) {
					audioService.updatePlaylist();
					audioService.setAutoPlay(false);
					audioService.resetProgress();
					listChanged = true;
				}
				if (audioCacheService != null)
					if (isPlayingTrack) {
						audioCacheService.setProgress(playlist
								.getUriAt(position), 0);
						listChanged = true;
					} else {
						audioCacheService.setProgress(playlist
								.getUriAt(position), 0);
						listChanged = true;
					}
				if (listChanged) {
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case 19:
				// context menu: Delete
				if (playlist == null) {
					break;
				}
				AudioItem itemToDelete = playlist.getItem(position);
				if (itemToDelete == null) {
					break;
				}
				// Removes the row's cached copy, directly or through a DELETE intent when the
				// cache service is not bound.
				if (audioCacheService != null) {
					audioCacheService.removeFromCache(itemToDelete.getUri());
				} else {
					Intent deleteItemIntent =
							new Intent("com.mivorio.dev9483.app93579.AudioCache.action.DELETE");
					deleteItemIntent.putExtra(
							"com.mivorio.dev9483.app93579.extra.FROM_URI", 
									itemToDelete.getUri());
					startService(deleteItemIntent);
				}
				break;
			default:
				handled = super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Checks that external storage is mounted, that a playlist is attached, that the index is
	 * valid and that the item is not a live stream, showing a specific toast and stopping at the
	 * first failure. It then sends the item, the playlist folder and the ringtone type to
	 * SetRingtoneService.
	 */
	private void startSetRingtone(int adapterPosition, int ringtoneType) {
	    boolean ableToSet = Environment.MEDIA_MOUNTED.equals(
	            Environment.getExternalStorageState());
	    if (!ableToSet) {
	        Toast.makeText(this, 
	                getString(R.string.unable_to_set_no_external_storage, 
	                        describeRingtoneType(ringtoneType)),
	                        Toast.LENGTH_LONG).show(); 
	        return;
	    }
	    
	    if (playlist == null) {
	        Toast.makeText(this, R.string.error_no_attached_playlist, 
	                Toast.LENGTH_LONG).show();
	        return;
	    }

	    AudioItem selectedItem = null;
	    if (playlist.isValidIndex(adapterPosition)) {
	        selectedItem = playlist.getItem(adapterPosition);
	    }
	    if (selectedItem == null) {
	        Toast.makeText(this, R.string.error_could_not_get_selected_item, 
	                Toast.LENGTH_LONG).show();
	        return;
	    }

	    if (selectedItem.getSourceType().isLiveStream()) {
	        Toast.makeText(this,
	                getString(R.string.unable_to_set_live_stream,
	                        describeRingtoneType(ringtoneType)),
	                Toast.LENGTH_LONG).show(); 
	        return;
	    }

	    Intent setRingtoneIntent = 
	            new Intent(this, SetRingtoneService.class);
	    setRingtoneIntent.putExtra(
	            "com.mivorio.dev9483.app93579.SetRingtoneService.AUDIO_ITEM",
	            selectedItem);
	    setRingtoneIntent.putExtra(
	            "com.mivorio.dev9483.app93579.SetRingtoneService.AUDIO_FOLDER",
	            playlist.getFolder());
	    setRingtoneIntent.putExtra(
	            "com.mivorio.dev9483.app93579.SetRingtoneService.RINGTONE_TYPE",
	            ringtoneType);

	    startService(setRingtoneIntent);
	}

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio144 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
		}

	}

	/**
	 * Inflates radio_controls into the header stub and wires the buttons. It restores the
	 * track-info and refresh state from savedInstanceState, then gets a playlist. When the manager
	 * is idle, an expandable playlist is requested through LOAD and a fixed one is built from
	 * resources at once; when the manager is busy, only the flags and spinner are set up, and the
	 * result arrives later through the receiver registered in onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		ViewStub headerControls = (ViewStub) findViewById(R.id.music_controls);
		if (headerControls != null) {
			headerControls.setLayoutResource(R.layout.radio_controls);
			// NO_ID keeps the id of the inflated layout's root instead of giving it the stub's id.
			headerControls.setInflatedId(View.NO_ID);
			View inflated = headerControls.inflate();
			if (inflated == null) {
				headerControls.setVisibility(View.GONE);
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		if (activityIndex == -1) {
			activityIndex = ActivityNavigation.getActivityIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityNavigation.configureHomeButton(actionBar, false);
			ActivityNavigation.setupNavigationSpinner(actionBar, activityIndex);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);

		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7f333333);
		}

		boolean trackInfoRequested = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved trackInfoItem or a showing dialog both count as a pending track-info
			// request, which changes the load age below.
			trackInfoRequested = (trackInfoItem != null || showingTrackInfo);
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		if (!Radio144_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, 
					R.array.Radio144_track_types, R.array.Radio144_track_files);
		    if (playlistExpandable) {
	            needRefreshAction = true;
                long maxAgeMillis;
                // The maximum age is 0 while a track-info dialog is being restored and otherwise
                // one day.
                if (showingTrackInfo || trackInfoRequested) {
                    maxAgeMillis = 0L;
                } else {
                    maxAgeMillis = DateUtils.DAY_IN_MILLIS;
                }
		        Intent loadPlaylistIntent =
                        new Intent("com.mivorio.dev9483.app93579.Radio144" 
                                + ".PlaylistManager.action.LOAD", null,
                                this, Radio144_PlaylistManager.class);
                loadPlaylistIntent
                        .putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.FILENAME",
                                "Radio144_playlist.json");
                loadPlaylistIntent.putExtra("com.mivorio.dev9483.app93579.PlaylistManager." +
                		"extra.MAX_AGE_MILLISECS", maxAgeMillis);
                startService(loadPlaylistIntent);
		    } else {
		        playlist = new PlaylistExpander(this)
		                .setFolder("Radio144/radio_playlist_93579_9483_144")
		                .setTrackResources(this, R.array.Radio144_track_files,
		                        R.array.Radio144_track_titles,
		                        R.array.Radio144_track_descriptions,
		                        R.array.Radio144_track_types)
		                .setExpandMode(ExpandMode.AUTOMATIC)
		                .setPlaylistMode(getPlaylistMode())
		                .setRepeatMode(RepeatMode.OFF)
		                .setOwnerClassName(getClass().getName())
		                .build();
		        updateList(listView);
		    }
		} else {
			// On recreation the flags come from the saved state; only a fresh start works them out
			// again here.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, 
						R.array.Radio144_track_types, R.array.Radio144_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio144_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.isAdReady(this);

		AppInitializer.initialize(this);
	}

	/**
	 * Builds the row menu with the adapter position as item id and the action as group id,
	 * matching onContextItemSelected. Nothing is added when there is no playlist or the index is
	 * invalid. Track info appears only for a non-null item; the ringtone, notification, alarm and
	 * share entries follow their enable flags.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = listOffset + adapterMenuInfo.position;
		AudioItem selectedItem = null;

		if (playlist == null || !playlist.isValidIndex(position)) return;

		selectedItem = playlist.getItem(position);
		if (selectedItem != null) {
			String itemTitle = selectedItem.getTitle();
			menu.setHeaderTitle(itemTitle);
			menu.add(6, adapterMenuInfo.position, 0, 
					R.string.audio_context_menu_track_info);
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}
		
		if (ringtoneEnabled) {
		    menu.add(1, adapterMenuInfo.position, 0, 
	                R.string.audio_context_menu_ringtone);
		}
        if (notificationSoundEnabled) {
            menu.add(2, adapterMenuInfo.position, 0, 
                    R.string.audio_context_menu_notification_sound);
        }
        if (alarmSoundEnabled) {
            menu.add(3, adapterMenuInfo.position, 0, 
                    R.string.audio_context_menu_alarm_sound);
        }
        if (shareEnabled) {
            menu.add(4, adapterMenuInfo.position, 0, 
                    R.string.audio_context_menu_share);
        }
	}

	/**
	 * Creates each dialog the first time it is shown; onPrepareDialog fills it every time. The
	 * track-info view is kept in a field so that onPrepareDialog and onSaveInstanceState can reach
	 * its children.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = DialogFactory.create(this);
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(R.string.ok, 
							new DismissDialogListener(this))
					.setOnCancelListener(
							new CancelDialogListener(this))
					.create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog tiDialog = new ProgressDialog(this);
			dialog = tiDialog;
			String message = getString(R.string.getting_track_info);
			tiDialog.setMessage(message);
			tiDialog.setIndeterminate(true);
			tiDialog.setOnCancelListener(new CancelLoadingListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Inflates the radio menu and then the default menu. The share item is either backed by a
	 * ShareActionProvider or removed. refreshItem is kept only when needRefreshAction is true, and
	 * a deferred spinner request is replayed once the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.radio_list_options_menu,
	            menu);
		
		if (shareProviderEnabled) {
		    int shareItemId = R.id.share;
	        MenuItem item = menu.findItem(shareItemId);
	        if (item != null) {
	            ShareActionProvider provider =
	                    (ShareActionProvider) item.getActionProvider();
	            provider.setShareHistoryFileName("share_history.xml");
	            Intent shareIntent = buildShareIntent();
	            provider.setShareIntent(shareIntent);
	        }
		} else {
		    menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
	        refreshItem =  menu.findItem(R.id.refresh);
	        if (startProgressWhenReady) {
	            showRefreshProgress();
	        }
	    } else {
	        refreshItem = null;
	        menu.removeItem(R.id.refresh);
	    }

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running track-info loader and drops the service reference and album-art
	 * drawables so that they are not held after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
		}

		trackInfoItem = null;
		audioService = null;

		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	/**
	 * Adds listOffset to turn the row into a playlist index and plays it; negative results are
	 * ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, 
			int position, long id) {
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Handles stop, refresh, share, shuffle, repeat and the current-track item. Items left
	 * unhandled, including the shuffle items after their mode is set and the repeat items when
	 * there is no playlist, go to ActivityNavigation and then to the superclass. Everything else
	 * returns true.
	 */
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean handled = false;
		if (!handled) {
			switch (item.getItemId()) {
			case R.id.stop:
				handled = true;
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction()).setPackage(getPackageName()));
				}
				break;
			case R.id.refresh:
				handled = true;
				// The scroll position is saved before expanding so that updateList can restore it
				// when the expanded playlist arrives.
				saveListPosition();
				expandPlaylist();
				break;
			case R.id.share:
				handled = true;
				Intent shareIntent = buildShareIntent();
				startActivity(shareIntent);
				break;
			case R.id.shuffle_mode_on:
				handled = false;
				setPlaylistMode(
						PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				handled = false;
				setPlaylistMode(
						PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				handled = false;
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				handled = false;
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				handled = false;
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.goto_current_track:
				Toast.makeText(this,
						R.string.no_current_track_available,
						Toast.LENGTH_LONG).show();
				handled = true;
				break;
			}
			if (!handled 
					&& !ActivityNavigation.handleOptionsItem(this, item)) {
				return super.onOptionsItemSelected(item);
			}
		}
		return true;
	}

	/**
	 * Saves the list position, player state and current track whenever the screen leaves the
	 * front, and runs the AdManager pause hooks.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		saveListPosition();
		AdManager.clearPendingAd();
		
		AdManager.resetAdNetworks();

		retainingInstance = false;
	}

	/**
	 * For the track-info dialog, fills the title (or no_title) and shows each optional field's
	 * heading, divider and text only when its value is non-empty. For the progress dialog, starts
	 * a loader: server stats for live streams, metadata from an asset file for asset items, and a
	 * remote loader for other uris. Failures post a follow-up task on the handler.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Scrolling is posted rather than done now, because the ScrollView has
							// not been laid out with the new text yet.
							scrollView.post(new ScrollRunnable(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getSourceType().isLiveStream()) {
					trackInfoItem = item;
					ServerStatsCallback statsCallback = new ServerStatsCallback(this, item);
					ResourceLoadTask task = new ResourceLoadTask(statsCallback);
					currentTask = task;
				    task.execute(item.getUri());
					return;
				}

				trackInfoItem = item;
				TrackInfoHandler trackInfoCallback = new TrackInfoHandler(this, item);
				
				if (item.isAsset()) {
					MetadataLoader task = new MetadataLoader(trackInfoCallback);
					currentTask = task;
	                AssetFileDescriptor fd;

					try {						
					    String path = item.getUri();
					    // Asset paths are resolved under the playlist folder, or the default radio
					    // folder without a playlist. For example, folder F and uri a.mp3 open
					    // F/a.mp3.
					    String folder = playlist != null ? playlist.getFolder() : "Radio144/radio_playlist_93579_9483_144";
					    if (folder != null && !"".equals(folder)) {
					        path = folder + "/" + path;
					    }

						fd = getAssets().openFd(path);
						task.execute(fd);
					} catch (IOException e) {
					    e.printStackTrace();
                        currentTask = null;
                        trackInfoItem = null;
                        if (this.handler != null) {
                            this.handler.post(new ShowTrackInfoTask(this, item));
                        }
					}
				} else {
				    RemoteLoadTask task = new RemoteLoadTask(trackInfoCallback);
				    currentTask = task;
				    task.execute(item.getUri());
				}
			} else {
				// With no item to look up, TrackInfoErrorTask is posted instead of starting a
				// loader.
				if (handler != null) {
					handler.post(new TrackInfoErrorTask(this));
				}
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {		
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only keeps the list state here; onResume applies it once, after onCreate has set the
	 * adapter.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
	    listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
		AdManager.onActivityResumedAds(this);
	}

	/**
	 * Marks that a configuration change is retaining this instance; onPause clears the flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list state and everything onCreate reads back: the pending or showing track info,
	 * its fields and scroll, the spinner and refresh flags, expandability and the status text. The
	 * scroll offset is taken from the live dialog only while it is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
        listState = getListView().onSaveInstanceState();
	    outState.putParcelable("listState", listState);
	    
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", 
				trackInfoShoutcast);
		outState.putString("TrackInfoDescription", 
				trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", 
		        startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", 
                needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", 
                playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Selects this screen in the navigation spinner and binds the audio and cache services once
	 * per start cycle. It registers the playback, ringtone and playlist-manager receivers if they
	 * are not registered yet. The final updatePlaybackUi returns at once while audioService is
	 * still null.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		

		ActionBar actionBar = getSupportActionBar();
		ActivityNavigation.selectNavigationItem(actionBar, activityIndex);

		playerType = 
		        PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !bindRequested) {
		    bindRequested = true;
			Intent intent = 
			        new Intent("com.mivorio.dev9483.app93579.audio.action.START").setPackage(getPackageName());
			intent.putExtra("com.mivorio.dev9483.app93579.extra.PLAYER_TYPE", 3);
			bindService(intent, 
					audioConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class).setAction("com.mivorio.dev9483.app93579.AudioCache.action.START"),
					cacheConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			final IntentFilter audioServiceFilter = 
					new IntentFilter(
							"com.mivorio.dev9483.app93579.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev9483.app93579.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev9483.app93579.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction(
					"com.mivorio.dev9483.app93579.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction(
					"com.mivorio.dev9483.app93579.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = 
					new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioServiceFilter);
			}
		}
		
		if (ringtoneReceiver == null) {
			final IntentFilter ringtoneFilter =
					new IntentFilter(
							"com.mivorio.dev9483.app93579.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction(
					"com.mivorio.dev9483.app93579.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			final IntentFilter playlistFilter = 
					new IntentFilter(
							"com.mivorio.dev9483.app93579.Radio144.PlaylistManager.broadcast.PLAYLIST_LOADED");
			
			playlistFilter.addAction(
					"com.mivorio.dev9483.app93579.Radio144.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction(
					"com.mivorio.dev9483.app93579.Radio144.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter
					.addAction(
					"com.mivorio.dev9483.app93579.Radio144.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction(
					"com.mivorio.dev9483.app93579.Radio144.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver =
					new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, playlistFilter);
			}
		}
		
		updatePlaybackUi();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding it, then
	 * unbinds both services and unregisters all three receivers. Cached views are dropped so that
	 * they are fetched again, and the spinner is hidden because the menu item may not survive.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if (playlistExpandable
		        && !Radio144_PlaylistManager.isSavingOrExpanding(this)) {
	        savePlaylist();
		}
		
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
		}
		
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		AdManager.initAdNetworks();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Receives playback broadcasts and ignores them all unless the service's queue is this
	 * activity's playlist.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		final Radio144 activity;

		public AudioServiceReceiver(Radio144 context) {
			super();
			this.activity = context;
		}

		/**
		 * PlayerState.valueOf throws if the STATE extra is missing or names no PlayerState
		 * constant. After any state change the adapter is refreshed so that rows redraw their play
		 * markers.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (!activity.isPlayingThisPlaylist()) {
				return;
			}

			String nowPlayingText;
			if ("com.mivorio.dev9483.app93579.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = 
						intent.getStringExtra("com.mivorio.dev9483.app93579.extra.STATE");
				PlayerState state;
				state = PlayerState.valueOf(stateName);
				switch (state) {
				case Playing:
					activity.updatePlaybackUi();
					activity.updatePlayPauseButtons(true);
					if (activity.blinkTimer != null && activity.timeCurrentView != null) {
						activity.blinkTimer.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					break;
				case Preparing:
				    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
					
					activity.updatePlayPauseButtons(true);
					if (activity.blinkTimer != null && activity.timeCurrentView != null) {
						activity.blinkTimer.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}

					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setElapsedTime("0:00");
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.blinkTimer != null) {
						activity.blinkTimer.start();
					}
					break;
				case Stopped:
				    // Stopped resets the seek bar and time, shows play, stops blinking and blanks
				    // the title unless it already shows no_track.
				    if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(
								R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setElapsedTime("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.blinkTimer != null 
					        && activity.timeCurrentView != null) {
						activity.blinkTimer.stop();
						activity.timeCurrentView
								.setVisibility(View.VISIBLE);
					}
					if (activity.statusText != null 
					        && !activity.statusText.equals(
					        activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				}

				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			} else if ("com.mivorio.dev9483.app93579.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev9483.app93579.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setElapsedTime(TimeFormat.format(position));
				} else {
					int seekPosition = intent.getIntExtra("com.mivorio.dev9483.app93579.extra.SEEK_POSITION", 0);
					activity.setElapsedTime(TimeFormat.format(seekPosition));
				}
			} else if ("com.mivorio.dev9483.app93579.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// An empty text becomes no_track. While the service is stopped, a title other than
				// no_track is blanked instead, matching the Stopped branch above.
				nowPlayingText = intent.getStringExtra("com.mivorio.dev9483.app93579.extra.NOW_PLAYING_TEXT");
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && activity.audioService.getState()
						== PlayerState.Stopped) {
					if (activity.statusText != null && !activity.statusText.equals(
							activity.getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				}
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.mivorio.dev9483.app93579.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev9483.app93579.broadcast.ERROR".equals(action)) {
				// Error messages replace the title; a missing message leaves it unchanged.
				nowPlayingText = intent.getStringExtra("com.mivorio.dev9483.app93579.extra.ERROR_MESSAGE");
				if (nowPlayingText != null) {
					activity.setTrackTitle(nowPlayingText);
				}
			}
		}

	}

	/**
	 * Receives the playlist manager's replies. Loaded and expanded playlists replace the
	 * activity's playlist, and a missing playlist triggers an expand. Expand errors only stop the
	 * spinner.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio144 activity;

		public PlaylistManagerReceiver(Radio144 context) {
			super();
			this.activity = context;
		}

		/**
		 * replaceActiveQueue is worked out against the old playlist before it is replaced, so the
		 * service's queue is swapped only if it was empty or the same playlist. The new playlist
		 * keeps the old shuffle mode but always starts with repeat OFF. A loaded playlist is saved
		 * again, and if the service is paused on it the blink timer is restarted.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev9483.app93579.Radio144.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			    boolean replaceActiveQueue = false;
			    if (activity.audioService != null) {
			        Playlist serviceQueue = activity.audioService.getPlaylist();
                    if (serviceQueue == null 
                            || serviceQueue.isSamePlaylist(activity.playlist)) {
                        replaceActiveQueue = true;
                    }
                }

                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode playlistMode = activity.getPlaylistMode();
                Playlist loadedPlaylist = 
                        intent.getParcelableExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.PLAYLIST");
                if (loadedPlaylist != null) {
                    activity.playlist = loadedPlaylist;
                    
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);

                    activity.attachPlaylistToService(activity.playlist);

                    activity.updateList(activity.getListView());
                    activity.savePlaylist();

                    if (replaceActiveQueue && activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.updatePlaylist();
                    }

                    activity.updatePlaybackUi();
                    if (activity.audioService != null
                            && activity.isPlayingThisPlaylist()) {
                        PlayerState playerState =
                                activity.audioService.getState();
                        if (playerState == PlayerState.Paused) {
                            if (activity.blinkTimer != null) {
                                activity.blinkTimer.start();
                            }
                        }
                    }
                }
			} else if ("com.mivorio.dev9483.app93579.Radio144.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				activity.expandPlaylist();
			} else if ("com.mivorio.dev9483.app93579.Radio144.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			    boolean replaceActiveQueue = false;
                if (activity.audioService != null) {
                    Playlist serviceQueue = activity.audioService.getPlaylist();
                    if (serviceQueue == null 
                            || serviceQueue.isSamePlaylist(activity.playlist)) {
                        replaceActiveQueue = true;
                    }
                }

                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode playlistMode = activity.getPlaylistMode();
                Playlist loadedPlaylist = 
                        intent.getParcelableExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.PLAYLIST");
                if (loadedPlaylist != null) {
                    activity.playlist = loadedPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);

                    activity.attachPlaylistToService(activity.playlist);

                    activity.updateList(activity.getListView());

                    if (replaceActiveQueue && activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.updatePlaylist();
                    }
                }

				activity.hideRefreshProgress();
			} else if ("com.mivorio.dev9483.app93579.Radio144.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			    
			} else if ("com.mivorio.dev9483.app93579.Radio144.PlaylistManager.broadcast.ERROR".equals(action)) {
			    String statusText = 
			            intent.getStringExtra(
			                    "com.mivorio.dev9483.app93579.PlaylistManager.extra.STATUS");
			    if (statusText != null) {
			        // PlaylistStatus.valueOf throws on a status that names no constant. Only
			        // ERROR_EXPANDING has an effect: it stops the spinner.
			        PlaylistStatus status =
			                PlaylistStatus.valueOf(statusText);
                    switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                    }
			    }
			}
		}

	}

	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Radio144 activity;

		public SetRingtoneReceiver(Radio144 context) {
			super();
			this.activity = context;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev9483.app93579.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev9483.app93579.SetRingtoneService.ERROR".equals(action)) {
			}
		}

	}

}
