/*
 * Runs playlist load, save and expand requests one at a time on the IntentService worker thread
 * and reports each outcome as a broadcast. onHandleIntent dispatches on the intent action to
 * loadPlaylist, savePlaylist or the expansion code inside it. Each load, save and expand request
 * records its progress through setStatus, which updates the in-memory status field and a private
 * preferences entry. The static helpers read that preferences entry so other components can check
 * progress. Cancel requests go through onStartCommand on the main thread, which flags the shared
 * volatile fields that the worker checks once the cache or expander returns.
 */
package com.mivorio.dev9483.app93579;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Background service that loads, saves and expands playlists. The current
 * operation status is kept in the shared preferences so that clients can check
 * through the static helper methods whether the service is busy.
 */
public class Radio144_PlaylistManager extends IntentService {
	/**
	 * Embedded in every action, broadcast and extra name below, so changing it changes all the
	 * keys that clients must match.
	 */
	public static final String tag = "PlaylistManager";
	/**
	 * Action and broadcast names include the Radio144 prefix, while the extra keys further down do
	 * not.
	 */
	public static final String ACTION_LOAD = "com.mivorio.dev9483.app93579.Radio144."
			+ tag + ".action.LOAD";
	public static final String ACTION_SAVE = "com.mivorio.dev9483.app93579.Radio144."
			+ tag + ".action.SAVE";
	public static final String ACTION_EXPAND = "com.mivorio.dev9483.app93579.Radio144."
			+ tag + ".action.EXPAND";
	public static final String ACTION_CANCEL = "com.mivorio.dev9483.app93579.Radio144."
			+ tag + ".action.CANCEL";

	public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev9483.app93579.Radio144."
			+ tag + ".broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev9483.app93579.Radio144."
			+ tag + ".broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev9483.app93579.Radio144."
			+ tag + ".broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev9483.app93579.Radio144."
			+ tag + ".broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.mivorio.dev9483.app93579.Radio144."
			+ tag + ".broadcast.ERROR";

	public static final String EXTRA_PLAYLIST = "com.mivorio.dev9483.app93579."
			+ tag + ".extra.PLAYLIST";
	public static final String EXTRA_FILENAME = "com.mivorio.dev9483.app93579."
			+ tag + ".extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev9483.app93579."
			+ tag + ".extra.PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev9483.app93579."
			+ tag + ".extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev9483.app93579."
			+ tag + ".extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev9483.app93579."
			+ tag + ".extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev9483.app93579."
			+ tag + ".extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev9483.app93579."
			+ tag + ".extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev9483.app93579."
			+ tag + ".extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = "com.mivorio.dev9483.app93579."
			+ tag + ".extra.STATUS";

	/**
	 * Evaluates to 86,400,000, which stays under the int limit of about 2.1 billion, so the int
	 * multiplication does not overflow before it is widened to long.
	 */
	public static final long PLAYLIST_MAX_AGE = 24 * 60 * 60 * 1000; // 24
																		// hours
																		// (in
																		// millisecs)

	private static final String PREFERENCES_NAME = "com.mivorio.dev9483.app93579.Radio144."
			+ tag;
	/**
	 * Key under which setStatus stores the PlaylistStatus constant name and getStatus reads it
	 * back.
	 */
	private static final String PREFERENCES_STATUS = "STATUS";

	/**
	 * Volatile because onHandleIntent writes these on the worker thread while onStartCommand and
	 * onDestroy read or change them on the main thread.
	 */
	private volatile PlaylistCache playlistFile;
	private volatile PlaylistExpander expander;
	/**
	 * Set only by a cancel request; checked after a load and before an expansion starts.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the last status written by setStatus; broadcastError and onDestroy read
	 * this field rather than the preferences.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Radio144_PlaylistManager() {
		super("Radio144_PlaylistManager");
	}

	/**
	 * Reads the cached playlist through a new PlaylistCache, kept in playlistFile so a cancel can
	 * reach it. It returns the playlist only when the cache is neither cancelled nor in error and
	 * the file is young enough, and otherwise null, with the reason left in the status. A
	 * cancelled load sets no status here.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		playlistFile = new PlaylistCache();
		if (playlistFile != null) {
			long age;
			try {
				// The clock is read before load, so the age is measured from when the request
				// started, not from when reading finished.
				long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				if (!playlistFile.isCancelled() && !playlistFile.hasError()) {
					age = now - playlistFile.timestamp;
					// A maxAge of zero or less disables the check. With the default of 86,400,000,
					// a file stamped 25 hours earlier gives an age of 90,000,000 and is STALE. A
					// timestamp later than now gives a negative age and is STALE too.
					if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
						playlist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (playlistFile.hasError()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Writes the playlist through a new PlaylistCache and broadcasts BROADCAST_PLAYLIST_SAVED on
	 * success. A null playlist, a null or empty filename, or an IOException from save all end in
	 * ERROR_SAVING plus an error broadcast carrying the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean error = true;
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistCache(playlist);
			if (playlistFile == null) {
				return;
			}
			try {
				playlistFile.save(this, filename);
				// Cleared only after save returns without throwing, so any IOException leaves it
				// true and triggers the error path below.
				error = false;
				setStatus(PlaylistStatus.SAVED);
				// send broadcast as playlist has been saved successfully
				Intent intent = new Intent();
				intent.setAction(BROADCAST_PLAYLIST_SAVED);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(intent);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Updates the field first and then persists the name, so the static query helpers, which read
	 * only the preferences, see the same state.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREFERENCES_STATUS, status.name());
				// commit writes synchronously on the calling thread, so the status is stored
				// before the next step or broadcast runs.
				editor.commit();
			}
		}
	}
	
	/**
	 * Sends BROADCAST_ERROR with the current status name, so callers set the failure status before
	 * calling it. Filename and playlist id are attached only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(Radio144_PlaylistManager.BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(Radio144_PlaylistManager.EXTRA_STATUS,
				status.name());
		if (filename != null) {
			intent.putExtra(Radio144_PlaylistManager.EXTRA_FILENAME,
					filename);
		}
		if (playlistId != null) {
			intent.putExtra(Radio144_PlaylistManager.EXTRA_PLAYLIST_ID,
					playlistId);
		}
		sendBroadcast(intent);
	}

	/**
	 * These static helpers take any ContextWrapper and query the persisted status, so a component
	 * other than the service can check whether it is busy.
	 */
	static boolean isExpanding(ContextWrapper ctxt) {
		return getStatus(ctxt) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper ctxt) {
		PlaylistStatus status = getStatus(ctxt);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper ctxt) {
		PlaylistStatus status = getStatus(ctxt);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns UNKNOWN when the key was never written. A stored string that is not a PlaylistStatus
	 * constant name makes valueOf throw IllegalArgumentException.
	 */
	private static PlaylistStatus getStatus(ContextWrapper ctxt) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = ctxt.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREFERENCES_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(PREFERENCES_STATUS,
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Marks a pending or running cache cancelled unless the status is SAVING, so a write under way
	 * keeps its state. Any pending or running expander is cancelled.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING && playlistFile != null
				&& (playlistFile.isPending() || playlistFile.isRunning())) {
			playlistFile.state = CacheState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the IntentService worker thread, one intent at a time, and dispatches on the action;
	 * a null intent or an unknown action does nothing.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			// Ends in exactly one broadcast: an error when cancelled, the loaded playlist, a
			// not-loaded notice with its status, or an error when the filename is missing.
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, the 24-hour default applies; passing 0 or a negative value
				// accepts a cached file of any age.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						PLAYLIST_MAX_AGE);
				// don't attempt to load a missing or empty filename
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Cancellation is checked before the result, so a playlist that did load is
					// still reported as CANCELLED_LOADING if a cancel arrived. A cancelled
					// expander left over from an earlier EXPAND request also counts here.
					if (cancelled
							|| (playlistFile != null && playlistFile
									.isCancelled())
							|| (expander != null && expander
									.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						// broadcast the loaded playlist
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(
									BROADCAST_PLAYLIST_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra(
									EXTRA_PLAYLIST, playlist);
							broadcast.putExtra(
									EXTRA_FILENAME, filename);
							sendBroadcast(broadcast);
						}
					} else {
						//Notify that playlist hasn't been loaded
						Intent broadcast = new Intent();
						broadcast.setAction(
								Radio144_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the status loadPlaylist left, such as STALE, NOT_FOUND or
						// ERROR_LOADING, so receivers can tell why nothing came back.
						broadcast.putExtra(
								Radio144_PlaylistManager.EXTRA_STATUS,
								status.name());
						broadcast.putExtra(
								Radio144_PlaylistManager.EXTRA_FILENAME,
								filename);
						sendBroadcast(broadcast);
					}
				} else {
					//playlist can't be loaded becuase filename is empty
					setStatus(PlaylistStatus.ERROR_LOADING);
					// filename is null or empty here, so the error broadcast may carry no filename
					// extra.
					broadcastError(filename, null);
				}

			} else if (ACTION_EXPAND.equals(action)) {
				// Builds a new playlist from the old one's id, name and metadata, plus tracks read
				// from four string-array resources whose ids come in the intent.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist oldPlaylist = (Playlist) intent
						.getParcelableExtra(EXTRA_PLAYLIST);
				Playlist newPlaylist = null;
				String playlistIdentifier = null;
				if (oldPlaylist != null) {
					playlistIdentifier = oldPlaylist.getId();
					// Missing ids default to 0, which is not a valid resource id, so callers must
					// supply all four arrays.
					int filesResId = intent.getIntExtra(
							EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(
							EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent
							.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent
							.getStringExtra(EXTRA_FILENAME);
					// Saving after expansion needs both a non-empty filename and the flag;
					// otherwise the expanded playlist is only broadcast.
					boolean save = filename != null && !("".equals(filename))
							&& intent.getBooleanExtra(
									EXTRA_SAVE_AFTER_EXPANDING, false);

					// A cancel that arrived earlier stops here, before any resource is read or an
					// expander is created.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylist.getId());
						return;
					} else if (oldPlaylist != null) {
						Resources res = getResources();
						if (res != null) {
							// Stored in the field before use so that onStartCommand or onDestroy
							// can cancel it while it builds.
							expander = new PlaylistExpander(
									oldPlaylist.getId(),
									oldPlaylist.getName());
							if (expander != null) {
								String[] files = res
										.getStringArray(filesResId);
								String[] titles = res
										.getStringArray(titlesResId);
								String[] descriptions = res
										.getStringArray(descriptionsResId);
								String[] trackTypes = res
										.getStringArray(trackTypesResId);
								// Copies description, image URL, last-modified time, type and
								// owner class from the old playlist, then sets the tracks from the
								// four arrays before build.
								newPlaylist = expander
										// we also need to copy all other info from the old playlist
										.setDescription(oldPlaylist.getDescription())
										.setImageUrl(oldPlaylist.getImageUrl())
										.setLastModified(oldPlaylist.getLastModified())
										.setType(oldPlaylist.getType()).setOwnerClassName(oldPlaylist.getOwnerClassName())
										.setTracks(files, titles, descriptions,
												trackTypes).build();
							}
						}
					}
					
					// As in the load path, cancellation wins over a built playlist; a null result
					// without cancellation is reported as ERROR_EXPANDING.
					if (expander != null && (expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistIdentifier);
					} else if (newPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);

						// broadcast the expanded playlist
						if (newPlaylist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(
									BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra(EXTRA_PLAYLIST,
									newPlaylist);
							broadcast.putExtra(
									EXTRA_PLAYLIST_ID,
									newPlaylist.getId());
							sendBroadcast(broadcast);
						}

						// if save flag is set, then save newly created playlist
						if (save) {
							// Runs after the EXPANDED broadcast and moves the status on to SAVING,
							// then to SAVED or ERROR_SAVING.
							savePlaylist(newPlaylist, filename);
						}
						
					} else {
						// broadcast error as an error occured while expanding
						// playlist
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistIdentifier);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			} else if (ACTION_SAVE.equals(action)) {
				// Set before the extras are read. savePlaylist sets SAVING again only when the
				// playlist and filename are usable, and otherwise sets ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = (Playlist) intent
						.getParcelableExtra(EXTRA_PLAYLIST);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);

			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand()
			}
		}
	}

	/**
	 * Runs on the main thread as each start request arrives, so a cancel takes effect while the
	 * worker is still busy with an earlier intent rather than waiting behind it in the queue.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (playlistFile != null) {
				playlistFile.state = CacheState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// Asks the service to stop after flagging cancellation; onDestroy then cancels
			// whichever cache or expander is still pending or running.
			stopSelf();
		}
		// Every intent, cancel included, goes to the superclass, which queues it for
		// onHandleIntent, where CANCEL does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
