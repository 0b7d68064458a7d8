/*
 * Handles playlist LOAD, EXPAND, SAVE and CANCEL requests under the Radio164 action prefix, one at
 * a time on the IntentService worker thread, and reports each outcome by broadcast. LOAD reads a
 * PlaylistCache from a named file and checks its age against a maximum. EXPAND builds a full
 * Playlist from four string-array resources through PlaylistExpander and can then save it. SAVE
 * writes a Playlist through PlaylistCache. Each status change is also persisted to a private
 * preferences file that the static status checks read. CANCEL is handled on the main thread in
 * onStartCommand, which flags the shared volatile cache and expander.
 */
package com.mivorio.dev9483.app93579;

import android.text.format.DateUtils;
import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio164_PlaylistManager extends IntentService {
    /**
     * Last status set by this instance. broadcastError and the PLAYLIST_NOT_LOADED broadcast read
     * it, so it must be set before either is sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only in onStartCommand on a CANCEL and never cleared here, so once true it makes every
     * later LOAD or EXPAND handled by this instance end as cancelled.
     */
    private volatile boolean cancelRequested;
    /**
     * Volatile because the worker thread assigns it in loadPlaylist and savePlaylist while
     * onStartCommand and onDestroy, on the main thread, read it to mark it cancelled.
     */
    private volatile PlaylistCache cache;
    /**
     * Shared across threads the same way as cache: the EXPAND branch assigns it, and
     * onStartCommand or onDestroy cancel it.
     */
    private volatile PlaylistExpander expander;

    /**
     * The name passed to IntentService names its worker thread.
     */
    public Radio164_PlaylistManager() {
        super("Radio164_PlaylistManager");
    }

    /**
     * Returns the cached playlist only when the load succeeds, is not cancelled and passes the age
     * check; otherwise it returns null and leaves the reason in status. A cancelled load with no
     * error sets no status here, so LOADING stays until onHandleIntent turns it into
     * CANCELLED_LOADING.
     */
    private Playlist loadPlaylist(final String pFilename, final long pMaxAgeMillisecs) {
        Playlist playlist = null;

        // Assigned to the field before loading so that a CANCEL arriving during load() can reach
        // this cache.
        cache = new PlaylistCache();

        if (cache != null) {
            try {
                // Taken before reading, so time spent inside load() does not count toward the
                // cache's age.
                long startReadingMillisecs = System.currentTimeMillis();

                cache.load(this, pFilename);

                if (!cache.isCancelled() && !cache.hasError()) {
                    // A maximum age of zero or less turns off the freshness check and accepts a
                    // cache of any age.
                    if (pMaxAgeMillisecs <= 0 || isCacheStillFresh(pMaxAgeMillisecs, startReadingMillisecs, cache.timestamp)) {
                        playlist = cache.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (cache.hasError()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException fnfe) {
                // FileNotFoundException is a subclass of IOException, so its catch must come first
                // for a missing file to get NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Age runs from the cache timestamp to the start of reading, and a timestamp later than that
     * start gives a negative age that counts as not fresh. With a one-day maximum of 86400000 ms
     * and a start of 100000000, a timestamp of 20000000 gives an age of 80000000, which is fresh;
     * a timestamp of 10000000 gives 90000000, which is stale.
     */
    private boolean isCacheStillFresh(long pMaxAgeMillisecs, long startReadingMillisecs, long pCacheCreatedMillisecs) {
        long ageMillisecs = startReadingMillisecs - pCacheCreatedMillisecs;
        return (ageMillisecs >= 0 && ageMillisecs <= pMaxAgeMillisecs);
    }

    /**
     * On success it sets SAVED, sends PLAYLIST_SAVED with the filename and returns early. A null
     * playlist, a null or empty filename, or an IOException all fall through to ERROR_SAVING and
     * an error broadcast.
     */
    private void savePlaylist(Playlist pPlaylist, String pFilename) {
        if (pPlaylist != null && pFilename != null && !"".equals(pFilename)) {
            setStatus(PlaylistStatus.SAVING);

            // Replaces the field, so onDestroy sees this cache, and onDestroy does not cancel it
            // while status is SAVING.
            cache = new PlaylistCache(pPlaylist);

            if (cache != null) {
                try {
                    cache.save(this, pFilename);
                    setStatus(PlaylistStatus.SAVED);

                    Intent broadcast = new Intent();
                    broadcast.setAction("com.mivorio.dev9483.app93579.Radio164.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.FILENAME", pFilename);
                    sendBroadcast(broadcast);

                    return;
                }
                catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        // The filename may be null here, in which case broadcastError leaves that extra out.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(pFilename, null);
    }

    /**
     * Writes the field first, then persists the constant's name under STATUS. commit() blocks
     * until the write finishes; every caller runs on the worker thread reached through
     * onHandleIntent.
     */
    private void setStatus(final PlaylistStatus pStatus) {
        status = pStatus;

        SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev9483.app93579.Radio164.PlaylistManager",
                MODE_PRIVATE);

        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("STATUS", pStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the current status name plus whichever of filename and playlist id is non-null.
     * Callers must set the specific error status first, because the status field is what goes out.
     */
    private void broadcastError(final String pFilename, final String pPlaylistId) {
        Intent broadcast = new Intent();

        broadcast.setAction("com.mivorio.dev9483.app93579.Radio164.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.STATUS", status.name());

        if (pFilename != null) {
            broadcast.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.FILENAME", pFilename);
        }

        if (pPlaylistId != null) {
            broadcast.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.PLAYLIST_ID", pPlaylistId);
        }

        sendBroadcast(broadcast);
    }

    /**
     * Reads the persisted status, so it reflects the last state written to this preferences file,
     * even after the service has stopped.
     */
    static boolean isExpanding(ContextWrapper pContextWrapper) {
        return getStatus(pContextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Counts EXPANDING as well as LOADING.
     */
    static boolean isLoading(ContextWrapper pContextWrapper) {
        PlaylistStatus playlistStatus = getStatus(pContextWrapper);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Also counts EXPANDING, so during an expand both isLoading and isSaving return true.
     */
    static boolean isSaving(ContextWrapper pContextWrapper) {
        PlaylistStatus playlistStatus = getStatus(pContextWrapper);
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when no STATUS key exists. A stored string that is not a PlaylistStatus
     * constant name makes valueOf throw IllegalArgumentException.
     */
    private static PlaylistStatus getStatus(final ContextWrapper pContextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPreferences = pContextWrapper.getSharedPreferences(
                "com.mivorio.dev9483.app93579.Radio164.PlaylistManager", MODE_PRIVATE);

        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            String statusStr = sharedPreferences.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusStr);
        }

        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Marks a pending or running cache cancelled unless status is SAVING, which leaves a save
        // in progress unflagged.
        if (status != PlaylistStatus.SAVING && (cache != null && (cache.isPending() || cache.isRunning()))) {
            cache.state = CacheState.CANCELLED;
        }

        // Cancels a pending or running expander the same way onStartCommand does.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Dispatches on the action string. Each branch first sets an in-progress status so the static
     * checks report it while the work runs, then ends with a final status and a broadcast. A null
     * intent or an unknown action does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.mivorio.dev9483.app93579.Radio164.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.FILENAME");
                // Without the extra, the maximum age defaults to one day.
                final long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        DateUtils.DAY_IN_MILLIS);

                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Checked before the result, so a cancel wins even when a playlist was loaded.
                    // A cancelled expander left in the field by an earlier EXPAND also counts
                    // here.
                    if (cancelRequested || (cache != null && cache.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.mivorio.dev9483.app93579.Radio164.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.PLAYLIST", playlist);
                            broadcast.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcast);
                        }
                    }
                    else {
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.mivorio.dev9483.app93579.Radio164.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is whatever loadPlaylist left: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        broadcast.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.STATUS", status.name());
                        broadcast.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcast);
                    }
                }
                else {
                    // A null or empty filename fails at once without creating a cache.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if ("com.mivorio.dev9483.app93579.Radio164.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Without a playlist extra the branch goes to ERROR_EXPANDING with a null id, so
                // the error broadcast carries only the status.
                Playlist rawPlaylist = intent.getParcelableExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.PLAYLIST");
                String playlistId = null;

                if (rawPlaylist != null) {
                    playlistId = rawPlaylist.getId();

                    // Each resource id defaults to 0 when its extra is missing; the four arrays
                    // read from them go to setTracks.
                    int filesResId = intent.getIntExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    String filename = intent.getStringExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.FILENAME");
                    // Saving after the expand needs both a non-empty filename and the
                    // SAVE_AFTER_EXPANDING extra set to true, which defaults to false.
                    boolean saveAfterExpanding = (filename != null && !("".equals(filename))
                            && intent.getBooleanExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    Playlist expandedPlaylist = null;

                    // A cancel that arrived before expanding ends the request here, before any
                    // resources are read.
                    if (cancelRequested) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, rawPlaylist.getId());
                        return;
                    }
                    else if (rawPlaylist != null) {
                        Resources res = getResources();

                        if (res != null) {
                            // Stored in the field before build() so that onStartCommand can cancel
                            // it mid-build.
                            expander = new PlaylistExpander(rawPlaylist.getId(), rawPlaylist.getName());
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);

                                // Copies the raw playlist's description, image URL, type, owner
                                // class name and sort order onto the builder and adds the tracks;
                                // build() returns the playlist to broadcast.
                                expandedPlaylist = expander.setDescription(rawPlaylist.getDescription()).setImageUrl(rawPlaylist.getImageUrl())
                                        .setType(rawPlaylist.getType()).setOwnerClassName(rawPlaylist.getOwnerClassName()).setSortOrder(rawPlaylist.getSortOrder()).setTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // This catches a cancel that arrived from onStartCommand while build() was
                    // running.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expandedPlaylist != null) {
                        // EXPANDED is set before the optional save, which then moves status on to
                        // SAVING and then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);

                        if (expandedPlaylist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.mivorio.dev9483.app93579.Radio164.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.PLAYLIST", expandedPlaylist);
                            broadcast.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(broadcast);
                        }

                        if (saveAfterExpanding) {
                            // Runs on the same worker thread after the expanded broadcast, so
                            // PLAYLIST_EXPANDED is sent before PLAYLIST_SAVED or the save error.
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else {
                        // Reached when getResources() returned null or build() returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            else if ("com.mivorio.dev9483.app93579.Radio164.PlaylistManager.action.SAVE".equals(action)) {
                // Set here and again inside savePlaylist when the arguments are valid. Null
                // arguments go straight to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                Playlist playlist = intent.getParcelableExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.PLAYLIST");
                String filename = intent.getStringExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            }
            else if ("com.mivorio.dev9483.app93579.Radio164.PlaylistManager.action.CANCEL".equals(action)) {
                // Nothing to do here.
                // All the work required for cancelling loading has already been done in onStartCommand().
            }
        }
    }

    /**
     * Runs on the main thread for each start request, before the intent is queued for the worker.
     * CANCEL is acted on here because the worker, busy with the current request, would reach it
     * only afterwards.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.mivorio.dev9483.app93579.Radio164.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelRequested = true;

            if (cache != null) {
                // Marks the cache cancelled through its state field. loadPlaylist and
                // onHandleIntent check isCancelled() after load() returns.
                cache.state = CacheState.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }

            // Asks the service to stop; onDestroy then repeats the cancel checks on cache and
            // expander.
            stopSelf();
        }

        // The CANCEL intent is still passed on and queued, and it reaches onHandleIntent as a
        // no-op.
        return super.onStartCommand(intent, flags, startId);
    }
}
