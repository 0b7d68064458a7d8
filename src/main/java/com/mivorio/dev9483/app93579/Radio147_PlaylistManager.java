/*
 * Serves playlist load, expand and save requests, picked by intent action and run in turn on the
 * IntentService worker thread, and answers with broadcast intents. Every status change goes to a
 * field and to a private preferences file, which the static is...() helpers read from any context.
 * Cancellation arrives through onStartCommand on the main thread: it sets a flag and cancels the
 * live cache or expander, and the worker checks these before and after its work. A load is
 * accepted only if the cache timestamp is within a maximum age; an expansion builds a playlist
 * from four string-array resources and may then save it.
 */
package com.mivorio.dev9483.app93579;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio147_PlaylistManager extends IntentService {
	
	/**
	 * Mirrors the last setStatus call; read by broadcastError and, from the main thread, by
	 * onDestroy, so it is volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * A new cache is assigned on each load or save; the field lets a cancel or onDestroy change
	 * its state mid-operation.
	 */
	private volatile PlaylistCache store;
	/**
	 * Keeps the last expander built in this instance after it finishes; the load path's
	 * cancellation test also looks at it.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Only onStartCommand sets this, to true, and nothing here resets it, so any later load or
	 * expand in this instance is reported cancelled.
	 */
	private volatile boolean cancelled;
	
	public Radio147_PlaylistManager() {
		super("Radio147_PlaylistManager");
	}
	
	/**
	 * Yields a playlist only if loading ends with no error or cancellation and the cache is within
	 * maxAgeMillis; otherwise yields null with the cause in status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		store = new PlaylistCache();
		if (store != null) {
			try {
				// Taken before load, so the age is measured from when the read began.
				long refreshedMillis = System.currentTimeMillis();
				store.load(this, filename);
				// When the load is cancelled without error no status is set here; onHandleIntent
				// replaces LOADING with CANCELLED_LOADING.
				if (!store.isCancelled() && !store.hasError()) {
					long ageMillis = refreshedMillis - store.timestamp;
					// Example: limit 86,400,000 ms and a timestamp three days old give age
					// 259,200,000, so STALE; a future timestamp makes the age negative, also
					// STALE; a limit of 0 or below disables the test.
					if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis))
						setStatus(PlaylistStatus.STALE);
					else {
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (store.hasError())
					setStatus(PlaylistStatus.ERROR_LOADING);
			} catch (FileNotFoundException e) {
				// Must stay before the IOException catch, since FileNotFoundException is its
				// subclass and a later catch would not compile.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		// Null playlist, null name or empty name ends here as ERROR_SAVING, before any cache is
		// created.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			// Setting SAVING first keeps onDestroy from marking the new cache cancelled.
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistCache(playlist);
			if (store != null) {
				try {
					store.save(this, filename);
					// Status is SAVED before the broadcast is sent, so receivers that check the
					// helpers see the final value.
					setStatus(PlaylistStatus.SAVED);
					Intent intent = new Intent();
					intent.setAction(BROADCAST_PLAYLIST_SAVED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(intent);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}
	
	/**
	 * Uses commit, which writes the STATUS key synchronously on the worker thread, keeping field
	 * and preference in step when it returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(TAG, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(STATUS, status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Sends whatever status is current, so setStatus must come first; null filename or id is
	 * simply omitted from the extras.
	 */
	private void broadcastError(String playlistFilename, String expandingPlaylistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (playlistFilename != null)
			intent.putExtra(EXTRA_FILENAME, playlistFilename);
		if (expandingPlaylistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, expandingPlaylistId);
		sendBroadcast(intent);
	}
	
	/**
	 * Works from the persisted status, so it needs no live instance; the value left by the last
	 * run stays until setStatus runs again.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * With no stored value the answer is UNKNOWN. A stored name that is not a
	 * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	private static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(TAG, MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS))
			status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		return status;
	}

	@Override
	public void onCreate() {
	    super.onCreate();
	}
	
	@Override
	public void onDestroy() {
	    // Only a cache that is not part of a save is marked cancelled; the expander is cancelled
	    // if pending or running regardless of status.
	    if (status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning()))
	    	store.state = CacheState.CANCELLED;
	    if (expander != null && (expander.isPending() || expander.isRunning()))
	    	expander.cancel();
	    super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is recorded before the filename is checked, so an empty name goes
				// straight from LOADING to ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra the limit is one day; 0 or less means any age is accepted.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_EXTRA_VALUE_MAX_AGE_MILLISECS);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// A playlist already read is thrown away if the flag, the cache or the stored
					// expander says cancelled.
					if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra(EXTRA_PLAYLIST, playlist);
							broadcast.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcast);
						}
					} else {
						Intent reply = new Intent();
						reply.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						reply.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
						reply.putExtra(EXTRA_STATUS, status.name());
						reply.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(reply);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlistToExpand = intent.getParcelableExtra(EXTRA_PLAYLIST);
				Playlist expandedPlaylist = null;
				String playlistId = null;
				if (playlistToExpand != null) {
					playlistId = playlistToExpand.getId();
					// Each resource id falls back to 0 when its extra is missing.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String newFilename = intent.getStringExtra(EXTRA_FILENAME);
					// True only with a non-empty filename and the save flag set; either alone does
					// not save.
					boolean saveExpandedPlaylist = newFilename != null && !"".equals(newFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// Checked before touching resources, so a pending cancel skips both the build
					// and the later result checks.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.getId());
						return;
					} else if (playlistToExpand != null) {
						Resources resources = getResources();
						if (resources != null) {
							// Placed in the field before building, so a main-thread cancel can
							// reach it while tracks are set or the playlist is built.
							expander = new PlaylistExpander(playlistToExpand.getId(), playlistToExpand.getName());
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// Description, image URL, last-modified, type and owner class come
								// from the incoming playlist; tracks come from the four arrays.
								expandedPlaylist = expander.setDescription(playlistToExpand.getDescription())
										.setImageUrl(playlistToExpand.getImageUrl())
										.setLastModified(playlistToExpand.getLastModified())
										.setType(playlistToExpand.getType()).setOwnerClassName(playlistToExpand.getOwnerClassName())
										.setTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}
					// Checked after the build, so a cancel that arrived during it outranks a built
					// playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra(EXTRA_PLAYLIST, expandedPlaylist);
							broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
							sendBroadcast(broadcast);
						}
						// Runs after the expanded broadcast; savePlaylist then sets SAVING and
						// finally SAVED or ERROR_SAVING, sending its own broadcast.
						if (saveExpandedPlaylist) {
							savePlaylist(expandedPlaylist, newFilename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				Playlist playlistToSave = intent.getParcelableExtra(EXTRA_PLAYLIST);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlistToSave, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Currently handled via onStartCommand()
			}
		}
	}
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// Runs on the main thread while onHandleIntent runs on the single worker, so a cancel
    	// handled here can stop work in progress rather than queue behind it.
    	if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (store != null)
				store.state = CacheState.CANCELLED;
			if (expander != null)
		    	expander.cancel();
			// stopSelf() with no start id asks the service to stop regardless of other start
			// requests.
			stopSelf();
		}
        // The cancel intent still goes to super; if handled later it hits the empty ACTION_CANCEL
        // branch.
        return super.onStartCommand(intent, flags, startId);
    }

	/**
	 * Action and broadcast names include this class's Radio147 segment, unlike the extra keys
	 * below.
	 */
	static final String ACTION_LOAD = "com.mivorio.dev9483.app93579.Radio147.PlaylistManager.action.LOAD";
	static final String ACTION_EXPAND = "com.mivorio.dev9483.app93579.Radio147.PlaylistManager.action.EXPAND";
	static final String ACTION_SAVE = "com.mivorio.dev9483.app93579.Radio147.PlaylistManager.action.SAVE";
	static final String ACTION_CANCEL = "com.mivorio.dev9483.app93579.Radio147.PlaylistManager.action.CANCEL";
	static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev9483.app93579.Radio147.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev9483.app93579.Radio147.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev9483.app93579.Radio147.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev9483.app93579.Radio147.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_ERROR = "com.mivorio.dev9483.app93579.Radio147.PlaylistManager.broadcast.ERROR";
	static final String EXTRA_FILENAME = "com.mivorio.dev9483.app93579.PlaylistManager.extra.FILENAME";
	static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev9483.app93579.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_PLAYLIST = "com.mivorio.dev9483.app93579.PlaylistManager.extra.PLAYLIST";
	static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev9483.app93579.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_FILES_RES_ID = "com.mivorio.dev9483.app93579.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev9483.app93579.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev9483.app93579.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev9483.app93579.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev9483.app93579.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_STATUS = "com.mivorio.dev9483.app93579.PlaylistManager.extra.STATUS";
	/**
	 * Name of the private preferences file; STATUS is the only key written to it.
	 */
	private static final String TAG = "com.mivorio.dev9483.app93579.Radio147.PlaylistManager";
	private static final String STATUS = "STATUS";
	/**
	 * DateUtils.DAY_IN_MILLIS equals 86,400,000 ms.
	 */
	private static final long DEFAULT_EXTRA_VALUE_MAX_AGE_MILLISECS = DateUtils.DAY_IN_MILLIS;
}
