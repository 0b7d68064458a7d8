/*
 * Owns one PlayerController and drives it through the single playlist that the bound screens hand
 * in. Control comes in through onStartCommand actions or direct calls on the bound instance and
 * goes through playTrack and startTrack. It reaches the player either through a posted
 * PlayRunnable or, for live streams, after a ResourceLoadTask has checked the server. Every state
 * change goes through setState, which tells the playlist and broadcasts the new state. Posted work
 * is tagged with the track id or removed in resetPlayer, so work for an old track cannot act on a
 * new one. AudioCacheService is bound on create so downloaded copies can be played.
 */
package com.mivorio.dev9483.app93579;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;

/**
 * Plays the screens' playlists. Screens bind it with the START action (the binder hands over the
 * service itself) and send it the play, pause, stop, next and previous actions; it answers with the
 * broadcasts below. Stopped, Preparing, Playing and Paused are the only states it takes and sends.
 */
public class AudioService extends Service implements AudioFocusCallback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	static final String ACTION_PLAY = "com.mivorio.dev9483.app93579.audio.action.PLAY";
	static final String ACTION_PAUSE = "com.mivorio.dev9483.app93579.audio.action.PAUSE";
	static final String ACTION_STOP = "com.mivorio.dev9483.app93579.audio.action.STOP";
	static final String ACTION_NEXT = "com.mivorio.dev9483.app93579.audio.action.NEXT";
	static final String ACTION_PREVIOUS = "com.mivorio.dev9483.app93579.audio.action.PREVIOUS";
	static final String EXTRA_TRACK_INDEX = "com.mivorio.dev9483.app93579.extra.TRACK_INDEX";

	static final String BROADCAST_STATE_CHANGED = "com.mivorio.dev9483.app93579.broadcast.STATE_CHANGED";
	static final String BROADCAST_POSITION_CHANGED = "com.mivorio.dev9483.app93579.broadcast.POSITION_CHANGED";
	static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev9483.app93579.broadcast.NOW_PLAYING_TEXT_CHANGED";
	static final String BROADCAST_TRACK_CHANGED = "com.mivorio.dev9483.app93579.broadcast.TRACK_CHANGED";
	static final String BROADCAST_ERROR = "com.mivorio.dev9483.app93579.broadcast.ERROR";
	static final String EXTRA_STATE = "com.mivorio.dev9483.app93579.extra.STATE";
	static final String EXTRA_SEEK_POSITION = "com.mivorio.dev9483.app93579.extra.SEEK_POSITION";
	static final String EXTRA_NOW_PLAYING_TEXT = "com.mivorio.dev9483.app93579.extra.NOW_PLAYING_TEXT";
	static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev9483.app93579.extra.ERROR_MESSAGE";

	/**
	 * The same id on every startForeground call, so each update replaces the one notification.
	 */
	private static final int NOTIFICATION_ID = 1;
	// Volume while another app holds focus but lets us play quietly.
	private static final float DUCK_VOLUME = 0.1f;

	/**
	 * Created in onCreate on the service's main thread; all posted playback work runs on it.
	 */
	Handler handler;
	RepeatingTimer progressTimer;
	PlayerController player;
	AudioFocusHelper focusHelper;
	/**
	 * Starts without focus; startTrack and resume ask for focus again each time.
	 */
	AudioFocusState focusState = AudioFocusState.NoFocusNoDuck;
	/**
	 * The service's own state, kept apart from player.state, which is the controller's lower-level
	 * IDLE or INITIALIZED state.
	 */
	PlayerState state = PlayerState.Stopped;
	Playlist playlist;
	RepeatMode repeatMode = RepeatMode.OFF;
	AudioItem currentItem;
	AudioCacheService cacheService;
	boolean cacheServiceBound;
	CacheServiceConnection cacheConnection;
	String nowPlayingText = "";
	String clientTag;
	// Resume when focus comes back: set when a focus loss paused us, cleared by the clients.
	boolean autoPlay;
	boolean stopRequested;
	// Prepare timeout of playWithTimeout, removed once the player is prepared.
	Runnable prepareTimeout;
	// The posted start of the current track (PlayRunnable), dropped when the player is reset.
	Runnable playRunnable;
	// Live stream: its stats check (ResourceLoadTask) and its ICY title reader.
	Cancelable statsTask;
	MetadataParser streamReader;
	// Resolving a stream's url (UrlSelectionHandler, PlayerStateListener) and a track's info (ItemSelectionHandler).
	static final long TIMEOUT_FAST_NETWORK = 15000;
	static final long TIMEOUT_SLOW_NETWORK = 30000;
	static long connectedRefreshInterval = 300000;
	static long disconnectedRefreshInterval = 600000;
	static long connectedRetryInterval = 10000;
	static long disconnectedRetryInterval = 30000;
	static int connectedMaxAttempts = 5;
	static int disconnectedMaxAttempts = 2;
	/**
	 * A snapshot of currentItem taken when a resolve starts; onResolveFinished clears it.
	 */
	AudioItem pendingRequest;
	int failureCount;
	Cancelable resolveTask;
	Cancelable infoTask;
	Runnable resolveRunnable;

	// Prepares the player once its data source is set.
	final Runnable prepareRunnable = new Runnable() {
		public void run() {
			// Guards against a run after a reset: prepareAsync is not valid on an idle player,
			// which is what a reset leaves.
			if (player.state == PlayerState.INITIALIZED) {
				player.prepareAsync();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
		progressTimer = new RepeatingTimer(new UpdateRunnable(this));
		player = new PlayerController();
		player.userPreparedListener = this;
		player.userCompletionListener = this;
		player.userErrorListener = this;
		focusHelper = new AudioFocusHelper(this, this);
		cacheConnection = new CacheServiceConnection(this);
		// Unbound in onDestroy. play checks cacheService for null, so playback works before the
		// binding is made, or without it.
		bindService(new Intent(this, AudioCacheService.class).setAction("com.mivorio.dev9483.app93579.AudioCache.action.START"),
				cacheConnection, BIND_AUTO_CREATE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent != null ? intent.getAction() : null;
		if (ACTION_PLAY.equals(action)) {
			// -1 when no index is sent; playTrack then keeps a valid current index or falls back
			// to 0.
			playTrack(intent.getIntExtra(EXTRA_TRACK_INDEX, -1));
		} else if (ACTION_PAUSE.equals(action)) {
			pause();
		} else if (ACTION_STOP.equals(action)) {
			stop();
		} else if (ACTION_NEXT.equals(action)) {
			// The track restarts only when the playlist reports that it moved.
			if (playlist != null && playlist.moveToNext(AdvanceMode.MANUAL)) {
				startTrack();
			}
		} else if (ACTION_PREVIOUS.equals(action)) {
			if (playlist != null && playlist.moveToPrevious()) {
				startTrack();
			}
		}
		// Not sticky, so the system does not restart a killed service with a null intent.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Drops every pending runnable, including the prepare timeout and any scheduled resolve,
		// before the player they would touch is released.
		handler.removeCallbacksAndMessages(null);
		progressTimer.stop();
		player.release();
		if (streamReader != null) streamReader.cancel(true);
		focusHelper.abandonFocus();
		unbindService(cacheConnection);
		super.onDestroy();
	}

	// Client API: playlist

	public Playlist getPlaylist() {
		return playlist;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/** Gives the playlist just set the service's repeat mode and state. */
	public void updatePlaylist() {
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
			playlist.setPlayerState(state);
		}
	}

	public void setClientTag(String tag) {
		clientTag = tag;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
	}

	public PlaylistMode getPlaylistMode() {
		return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}

	/** Stops the current track and forgets it, so it starts from the beginning next time. */
	public void resetProgress() {
		stop();
		currentItem = null;
	}

	// Client API: state

	public PlayerState getState() {
		return state;
	}

	public AudioItem getCurrentItem() {
		return currentItem;
	}

	public boolean hasCurrentTrack() {
		return currentItem != null;
	}

	/** The current track's playlist uri (kept while a stream's uri is resolved), or null. */
	public String getCurrentTrackKey() {
		return currentItem != null ? currentItem.getSourceUrl() : null;
	}

	public String getNowPlayingText() {
		return nowPlayingText;
	}

	/** Play position in ms, or -1 while nothing is playing or paused. */
	public int getPosition() {
		// Preparing and Stopped report -1, since the player only has a position once it is
		// prepared.
		return state == PlayerState.Playing || state == PlayerState.Paused ? player.getCurrentPosition() : -1;
	}

	public boolean isPlaying() {
		return state == PlayerState.Playing;
	}

	public boolean isPaused() {
		return state == PlayerState.Paused;
	}

	public boolean isStreaming() {
		return player.isRemoteUrl();
	}

	// Client API: the actions the screens start the service with

	public String getPlayAction() {
		return ACTION_PLAY;
	}

	public String getPauseAction() {
		return ACTION_PAUSE;
	}

	public String getStopAction() {
		return ACTION_STOP;
	}

	public String getNextAction() {
		return ACTION_NEXT;
	}

	public String getPreviousAction() {
		return ACTION_PREVIOUS;
	}

	// Playback

	/** PLAY: resumes the paused track if it is the one asked for, else starts the track at index. */
	void playTrack(int index) {
		if (playlist == null) {
			return;
		}
		// For example, paused on index 2, a PLAY with no index (-1) does not resume: -1 is
		// invalid, so index 2 is kept and startTrack plays it from the start.
		if (state == PlayerState.Paused && index == playlist.getCurrentIndex()
				&& AudioItem.isSameItem(currentItem, playlist.getCurrentItem())) {
			resume();
			return;
		}
		// An invalid index keeps a valid current index, or else falls back to 0.
		if (playlist.isValidIndex(index)) {
			playlist.setCurrentIndex(index);
		} else if (!playlist.isValidIndex(playlist.getCurrentIndex())) {
			playlist.setCurrentIndex(0);
		}
		startTrack();
	}

	/** Starts the playlist's current track from its beginning. */
	void startTrack() {
		AudioItem item = playlist.getCurrentItem();
		if (item == null) {
			return;
		}
		// Reset before currentItem changes, so the old track's runnables are removed and its
		// stream tasks are cancelled.
		resetPlayer();
		currentItem = item;
		stopRequested = false;
		// Playback goes ahead even when focus is refused; focusState then records NoFocusNoDuck.
		focusState = focusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN) ? AudioFocusState.Focused : AudioFocusState.NoFocusNoDuck;
		updateNowPlaying(buildNowPlaying());
		// Set before any work is posted, so a later onPrepared is not overwritten back to
		// Preparing.
		setState(PlayerState.Preparing);
		sendBroadcast(new Intent(BROADCAST_TRACK_CHANGED));
		updateNotification();
		if (item.getSourceType().isLiveStream()) {
			// Plays once its server's stats say it is online (ShoutcastStreamListener).
			ResourceLoadTask task = new ResourceLoadTask(new ShoutcastStreamListener(this));
			statsTask = task;
			task.execute(item.getUri());
			return;
		}
		// Tagged with the item's id; resetPlayer removes it if another track starts first.
		playRunnable = new PlayRunnable(this, item.getId());
		handler.post(playRunnable);
	}

	/** A live stream found online: sets it as the player's source and reads its ICY titles. */
	void startStream() {
		try {
			// Only sets the source; unlike play, no prepare is posted here.
			player.setDataSource(currentItem.getUri());
		} catch (IOException e) {
			showError(getString(R.string.error_accessing_audio_file));
			return;
		}
		streamReader = new MetadataParser(this, currentItem.getUri());
		// The reader runs on its own thread; resetPlayer and onDestroy cancel it through
		// streamReader.
		new Thread(streamReader).start();
	}

	/** Sets the current item as the player's source and prepares it, if id is still current. */
	void play(String id) {
		// Ignores stale calls: a start for a track that is no longer current does nothing.
		if (currentItem == null || !currentItem.getId().equals(id)) {
			return;
		}
		try {
			// setDataSource needs an idle player, so any other state is reset first.
			if (player.state != PlayerState.IDLE) {
				player.reset();
			}
			if (currentItem.isAsset()) {
				// Asset tracks are opened from the playlist's folder; the descriptor is closed
				// once it has been handed to the player.
				AssetFileDescriptor afd = getAssets().openFd(playlist.getFolder() + "/" + currentItem.getUri());
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			} else if (cacheService != null && cacheService.getItem(currentItem.getUri()).isLocked()) {
				// A downloaded copy plays from the cache instead of being streamed.
				player.setDataSource(cacheService.getPath(currentItem.getUri()));
			} else {
				// Any other track streams from the item's uri.
				player.setDataSource(currentItem.getUri());
			}
		} catch (IOException e) {
			showError(getString(R.string.error_accessing_audio_file));
			return;
		}
		// Prepare is posted, not run inline, and prepareRunnable checks the player's state before
		// it prepares.
		handler.post(prepareRunnable);
	}

	/** Plays id and stops it again unless it is prepared within ms. */
	void playWithTimeout(String id, long ms) {
		// Only one timeout is pending at a time: a new one removes the previous one, and
		// onPrepared removes it if preparing finishes within ms.
		handler.removeCallbacks(prepareTimeout);
		prepareTimeout = new StopRunnable(this, id);
		play(id);
		handler.postDelayed(prepareTimeout, ms);
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// Cancels the stop that playWithTimeout scheduled, since the track did prepare.
		handler.removeCallbacks(prepareTimeout);
		player.start();
		// Focus may have been lost with ducking during preparation, so the volume is lowered right
		// at the start.
		if (focusState == AudioFocusState.NoFocusCanDuck) {
			player.setVolume(DUCK_VOLUME, DUCK_VOLUME);
		}
		setState(PlayerState.Playing);
		progressTimer.start();
		updateNotification();
	}

	/** A track ended: the playlist's repeat and shuffle modes pick the next one, if any. */
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		progressTimer.stop();
		// AUTOMATIC lets the playlist apply its repeat and shuffle rules; when there is no next
		// track the service stops.
		if (playlist != null && playlist.moveToNext(AdvanceMode.AUTOMATIC)) {
			startTrack();
		} else {
			stop();
		}
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		// Returning true tells MediaPlayer the error is handled, so onCompletion is not called as
		// well.
		showError(getString(R.string.error_accessing_audio_file));
		return true;
	}

	void pause() {
		// Only a playing track pauses; Preparing and Stopped ignore the request.
		if (state != PlayerState.Playing) {
			return;
		}
		player.pause();
		progressTimer.stop();
		setState(PlayerState.Paused);
	}

	/**
	 * No state check here; playTrack and onFocusGained call it only for a paused track.
	 */
	void resume() {
		focusState = focusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN) ? AudioFocusState.Focused : AudioFocusState.NoFocusNoDuck;
		player.start();
		setState(PlayerState.Playing);
		progressTimer.start();
		updateNotification();
	}

	/** Stops the track with this id; a later id has replaced it if it is no longer current. */
	void stop(String id) {
		if (currentItem != null && currentItem.getId().equals(id)) {
			stop();
		}
	}

	/**
	 * resetPlayer cancels pending work before focus and the foreground notification are dropped,
	 * and Stopped is broadcast before stopSelf, which leaves the service alive while screens stay
	 * bound.
	 */
	void stop() {
		stopRequested = true;
		resetPlayer();
		focusHelper.abandonFocus();
		focusState = AudioFocusState.NoFocusNoDuck;
		stopForeground(true);
		setState(PlayerState.Stopped);
		stopSelf();
	}

	/** Cancels pending work and returns the player to IDLE. */
	void resetPlayer() {
		handler.removeCallbacks(playRunnable);
		handler.removeCallbacks(prepareRunnable);
		handler.removeCallbacks(prepareTimeout);
		progressTimer.stop();
		// Also cancels both live-stream tasks, since neither of them is tied to the track id.
		player.reset();
		if (statsTask != null) statsTask.cancel(true);
		if (streamReader != null) streamReader.cancel(true);
	}

	/** Tick of progressTimer (UpdateRunnable): sends the play position. */
	void update() {
		// Sends -1 while nothing is playing or paused, following getPosition.
		sendBroadcast(new Intent(BROADCAST_POSITION_CHANGED).putExtra(EXTRA_SEEK_POSITION, getPosition()));
	}

	/** Shows the error as the title: stops first, since Stopped clears the title on the screens. */
	void showError(String message) {
		stop();
		sendBroadcast(new Intent(BROADCAST_ERROR).putExtra(EXTRA_ERROR_MESSAGE, message));
	}

	// State, text and notification

	void setState(PlayerState newState) {
		state = newState;
		if (playlist != null) {
			playlist.setPlayerState(newState);
		}
		broadcastState(newState);
	}

	void broadcastState(PlayerState playerState) {
		sendBroadcast(new Intent(BROADCAST_STATE_CHANGED).putExtra(EXTRA_STATE, playerState.name()));
	}

	String buildNowPlaying() {
		return currentItem != null ? currentItem.getTitle() : "";
	}

	void updateNowPlaying(String text) {
		nowPlayingText = text;
		sendBroadcast(new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_NOW_PLAYING_TEXT, text));
		// No notification while stopped, so a title change cannot bring the foreground
		// notification back after stop.
		if (state != PlayerState.Stopped) {
			updateNotification();
		}
	}

	/** The current item was rebuilt with a new uri. */
	void notifyItemChanged() {
		sendBroadcast(new Intent(BROADCAST_TRACK_CHANGED));
		updateNotification();
	}

	// Resolving: a stream's stats name the url to play (PlayerStateListener)

	/** Resolves url again after ms and plays what it names. */
	void scheduleResolve(final String url, long ms) {
		// Only the latest schedule can be cancelled: a new call replaces resolveRunnable, and
		// cancelPendingResolve removes only that one.
		resolveRunnable = new Runnable() {
			public void run() {
				// Taken when the task starts, not when it is scheduled, so it names the track that
				// is current at that time.
				pendingRequest = currentItem;
				ResourceLoadTask task = new ResourceLoadTask(new PlayerStateListener(AudioService.this));
				resolveTask = task;
				task.execute(url);
			}
		};
		handler.postDelayed(resolveRunnable, ms);
	}

	void cancelPendingResolve() {
		handler.removeCallbacks(resolveRunnable);
	}

	void finishResolving() {
		resolveTask = null;
	}

	void onUrlResolved() {
		failureCount = 0;
	}

	void onResolveFinished() {
		pendingRequest = null;
	}

	void onInfoFinished() {
		infoTask = null;
	}

	/** Keeps the service in the foreground with a notification of what plays; it opens the screen. */
	void updateNotification() {
		// With no playlist, the intent names no activity to open.
		Intent intent = new Intent();
		if (playlist != null) {
			intent.setClassName(this, playlist.getOwnerClassName());
		}
		// The title falls back to the app name when the playlist has no name.
		Notification notification = new NotificationCompat.Builder(this)
				.setSmallIcon(android.R.drawable.ic_media_play)
				.setContentTitle(playlist != null && playlist.getName().length() > 0 ? playlist.getName() : getString(R.string.app_name))
				.setContentText(nowPlayingText)
				.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
				.setOngoing(true)
				.getNotification();
		startForeground(NOTIFICATION_ID, notification);
	}

	// Audio focus

	@Override
	public void onFocusGained() {
		focusState = AudioFocusState.Focused;
		// Regaining focus restores full volume after ducking, or clears autoPlay and resumes a
		// track that a focus loss paused, so one regain resumes it only once.
		if (state == PlayerState.Playing) {
			player.setVolume(1.0f, 1.0f);
		} else if (state == PlayerState.Paused && autoPlay) {
			autoPlay = false;
			resume();
		}
	}

	@Override
	public void onFocusLost(boolean canDuck) {
		focusState = canDuck ? AudioFocusState.NoFocusCanDuck : AudioFocusState.NoFocusNoDuck;
		// A focus loss while paused or preparing only records the focus state; onPrepared reads it
		// to duck at the start.
		if (state != PlayerState.Playing) {
			return;
		}
		if (canDuck) {
			player.setVolume(DUCK_VOLUME, DUCK_VOLUME);
		} else {
			pause();
			// Set after pause so that onFocusGained resumes this track.
			autoPlay = true;
		}
	}
}
