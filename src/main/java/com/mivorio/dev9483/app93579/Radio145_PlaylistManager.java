/*
 * Handles playlist load, save and expand requests as an IntentService, so they run sequentially on
 * a worker thread and each result goes out as a broadcast. onHandleIntent chooses between
 * loadPlaylist, the in-line expansion and savePlaylist by the intent action. Progress is written
 * through setStatus to both the status field and a private preferences entry, which the static
 * query helpers read. Cancel requests reach onStartCommand on the main thread and mark the
 * volatile cache, expander and cancelled fields that the worker inspects after its cache or
 * expander returns.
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
public class Radio145_PlaylistManager extends IntentService {
	/**
	 * Forms part of every action, broadcast and extra string below, so receivers and senders must
	 * build names from the same value.
	 */
	public static final String tag = "PlaylistManager";
	/**
	 * The action and broadcast names carry the Radio145 prefix; the extra keys below leave it out.
	 */
	public static final String ACTION_LOAD = "com.mivorio.dev9483.app93579.Radio145."
			+ tag + ".action.LOAD";
	public static final String ACTION_SAVE = "com.mivorio.dev9483.app93579.Radio145."
			+ tag + ".action.SAVE";
	public static final String ACTION_EXPAND = "com.mivorio.dev9483.app93579.Radio145."
			+ tag + ".action.EXPAND";
	public static final String ACTION_CANCEL = "com.mivorio.dev9483.app93579.Radio145."
			+ tag + ".action.CANCEL";

	public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev9483.app93579.Radio145."
			+ tag + ".broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev9483.app93579.Radio145."
			+ tag + ".broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev9483.app93579.Radio145."
			+ tag + ".broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev9483.app93579.Radio145."
			+ tag + ".broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.mivorio.dev9483.app93579.Radio145."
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
	 * 24 × 60 × 60 × 1000 = 86,400,000, small enough for int arithmetic before it is widened to
	 * long.
	 */
	public static final long PLAYLIST_MAX_AGE = 24 * 60 * 60 * 1000; // 24
																		// hours
																		// (in
																		// millisecs)

	private static final String PREFERENCES_NAME = "com.mivorio.dev9483.app93579.Radio145."
			+ tag;
	/**
	 * Preferences key holding the name of the latest PlaylistStatus, written by setStatus and read
	 * by getStatus.
	 */
	private static final String PREFERENCES_STATUS = "STATUS";

	/**
	 * Volatile because the worker thread assigns these in onHandleIntent while onStartCommand and
	 * onDestroy touch them on the main thread.
	 */
	private volatile PlaylistCache playlistFile;
	private volatile PlaylistExpander expander;
	/**
	 * Raised only by a cancel request and consulted after a load and before an expansion begins.
	 */
	private volatile boolean cancelled;
	/**
	 * Last status passed to setStatus, used by broadcastError and onDestroy without a preferences
	 * read.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Radio145_PlaylistManager() {
		super("Radio145_PlaylistManager");
	}

	/**
	 * A null return covers the missing, stale, failed and cancelled cases. The status set here
	 * says which of the first three applied; a cancelled load sets none and the caller reports it.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		// Assigned to the field before load runs so a cancel request on the main thread can mark
		// this cache cancelled mid-load.
		playlistFile = new PlaylistCache();
		if (playlistFile != null) {
			long age;
			try {
				// Taken before load, so time spent reading is not added to the file's age.
				long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				if (!playlistFile.isCancelled() && !playlistFile.hasError()) {
					age = now - playlistFile.timestamp;
					// maxAge of 0 or below accepts any age. With 86,400,000, a file saved 30 hours
					// earlier has age 108,000,000 and becomes STALE; a future timestamp gives a
					// negative age and is STALE as well.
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
	 * Saves through a new PlaylistCache wrapping the playlist and broadcasts the filename when
	 * that succeeds. Any invalid input or IOException ends in ERROR_SAVING and an error broadcast.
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
				// Only reached if save did not throw, so a failed write keeps error true and the
				// block below reports it.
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
	 * The field is updated first, then the name is persisted so the static helpers, which read
	 * only the preferences, agree with it.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREFERENCES_STATUS, status.name());
				// commit writes synchronously, so the stored status is in place before the caller
				// continues.
				editor.commit();
			}
		}
	}
	
	/**
	 * The status extra is taken from the field at call time, so each caller sets the failure
	 * status first; null filename or id extras are omitted.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(Radio145_PlaylistManager.BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(Radio145_PlaylistManager.EXTRA_STATUS,
				status.name());
		if (filename != null) {
			intent.putExtra(Radio145_PlaylistManager.EXTRA_FILENAME,
					filename);
		}
		if (playlistId != null) {
			intent.putExtra(Radio145_PlaylistManager.EXTRA_PLAYLIST_ID,
					playlistId);
		}
		sendBroadcast(intent);
	}

	/**
	 * The helpers read the persisted status through any ContextWrapper, so they work from
	 * components other than the service.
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
	 * UNKNOWN is returned until a status has been written; a stored value that is not a constant
	 * name makes valueOf throw IllegalArgumentException.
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
	 * A pending or running cache is marked cancelled unless the status is SAVING, so a save keeps
	 * going; a pending or running expander is always cancelled.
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
	 * Called on the worker thread for one queued intent at a time; a null intent or an
	 * unrecognised action is ignored.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			// Produces exactly one broadcast: an error for a cancel, the loaded playlist, a
			// not-loaded notice with its status, or an error for a missing filename.
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default is the 24-hour PLAYLIST_MAX_AGE; a caller passing 0 or less accepts
				// any cached copy.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						PLAYLIST_MAX_AGE);
				// don't attempt to load a missing or empty filename
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Tested before the result, so a successful read is still reported as
					// CANCELLED_LOADING once a cancel arrived; a cancelled expander from an
					// earlier EXPAND request also triggers this.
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
								Radio145_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// The status extra is whatever loadPlaylist left, for example STALE,
						// NOT_FOUND or ERROR_LOADING.
						broadcast.putExtra(
								Radio145_PlaylistManager.EXTRA_STATUS,
								status.name());
						broadcast.putExtra(
								Radio145_PlaylistManager.EXTRA_FILENAME,
								filename);
						sendBroadcast(broadcast);
					}
				} else {
					//playlist can't be loaded becuase filename is empty
					setStatus(PlaylistStatus.ERROR_LOADING);
					// The filename is null or empty on this path, so the error broadcast may have
					// no filename extra.
					broadcastError(filename, null);
				}

			} else if (ACTION_EXPAND.equals(action)) {
				// Expansion keeps the old playlist's id, name and metadata and replaces its tracks
				// with entries from four string-array resources named in the intent.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist oldPlaylist = (Playlist) intent
						.getParcelableExtra(EXTRA_PLAYLIST);
				Playlist newPlaylist = null;
				String playlistIdentifier = null;
				if (oldPlaylist != null) {
					playlistIdentifier = oldPlaylist.getId();
					// An absent id reads as 0, which names no resource, so all four ids have to be
					// supplied.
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
					// Requires a non-empty filename as well as the flag; without both, the new
					// playlist is broadcast but not saved.
					boolean save = filename != null && !("".equals(filename))
							&& intent.getBooleanExtra(
									EXTRA_SAVE_AFTER_EXPANDING, false);

					// A cancel received before this point ends the request before resources are
					// read or an expander is created.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylist.getId());
						return;
					} else if (oldPlaylist != null) {
						Resources res = getResources();
						if (res != null) {
							// Kept in the field so onStartCommand or onDestroy can cancel it while
							// tracks are being built.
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
								// Description, image URL, last-modified time, type and owner class
								// are copied across before the tracks are set and build is called.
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
					
					// Cancellation takes priority over a built playlist; a null result with no
					// cancellation is reported as ERROR_EXPANDING.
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
							// Runs after the EXPANDED broadcast, so the status moves from EXPANDED
							// to SAVING and then to SAVED or ERROR_SAVING.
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
				// Set before the extras are read; savePlaylist repeats SAVING only for a usable
				// playlist and filename, and otherwise records ERROR_SAVING.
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
	 * Called on the main thread for each start request, so a cancel is seen at once even while the
	 * worker is still handling an earlier intent.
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
			// Requests that the service stop once cancellation is flagged; onDestroy then cancels
			// anything still pending or running.
			stopSelf();
		}
		// The superclass queues every intent, including CANCEL, for onHandleIntent, where the
		// CANCEL branch does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
