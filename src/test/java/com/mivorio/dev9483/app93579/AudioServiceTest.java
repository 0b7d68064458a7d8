/*
 * Binds AudioService as a screen does and records every broadcast it sends, then checks playing,
 * pausing, track moves, repeat at the end of the playlist, data-source errors and audio focus by
 * their broadcast order. Each command is a started intent delivered before the assertion, and
 * received is cleared first, so it holds only that command's broadcasts. A two-track playlist, one
 * asset and one remote file, backs every test.
 */
package com.mivorio.dev9483.app93579;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The audio service driven as a screen drives it: bound with START, commands as intents. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	/**
	 * The remote track, and also the key for the data-source exception in the error test.
	 */
	private static final String REMOTE = "http://localhost:8093/audio/tone1.wav";
	private AudioService service;
	private Playlist playlist;
	// The STATE extras and other broadcast actions, as a screen's receiver gets them.
	private final List<String> received = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		Host.audioService(1000);
		// The START action binds, and the connection keeps the object that ServiceBinder hands out
		// within the process.
		Host.app().bindService(screenIntent("com.mivorio.dev9483.app93579.audio.action.START"), new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = (AudioService) ((ServiceBinder) binder).getService();
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		IntentFilter filter = new IntentFilter("com.mivorio.dev9483.app93579.broadcast.STATE_CHANGED");
		filter.addAction("com.mivorio.dev9483.app93579.broadcast.TRACK_CHANGED");
		filter.addAction("com.mivorio.dev9483.app93579.broadcast.ERROR");
		// Added so that broadcasts sent with CATEGORY_DEFAULT match this filter.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		Host.app().registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String state = intent.getStringExtra("com.mivorio.dev9483.app93579.extra.STATE");
				String error = intent.getStringExtra("com.mivorio.dev9483.app93579.extra.ERROR_MESSAGE");
				// Each broadcast becomes one string: the state name, else the error text, else the
				// end of the action, so a TRACK_CHANGED action gives TRACK_CHANGED.
				received.add(state != null ? PlayerState.valueOf(state).name() : error != null ? error
						: intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
			}
		}, filter);
		// Idled so the bind completes and service is set before the tests use it.
		shadowOf(Looper.getMainLooper()).idle();

		playlist = new Playlist();
		playlist.id = "Radio144/radio_playlist_93579_9483_144";
		playlist.items.add(track("1", "chime.wav", SourceType.ASSET));
		playlist.items.add(track("2", REMOTE, SourceType.URI));
	}

	@After
	public void tearDown() {
		Host.reset();
	}

	/** A screen's intent for the audio service: its action, in this package. */
	private static Intent screenIntent(String action) {
		return new Intent(action).setPackage(Host.app().getPackageName());
	}

	private static AudioItem track(String id, String uri, SourceType type) {
		AudioItemBuilder builder = new AudioItemBuilder();
		builder.id = id;
		builder.uri = uri;
		builder.title = "Track " + id;
		builder.sourceType = type;
		return builder.build();
	}

	/** Sends an action as the screens do (the play action with its track index). */
	private void send(String action, int index) throws Exception {
		// Cleared per command so each assertion sees only that command's broadcasts.
		received.clear();
		// TRACK_INDEX goes with every action; the commands other than play pass 0.
		Host.app().startService(screenIntent(action).putExtra("com.mivorio.dev9483.app93579.extra.TRACK_INDEX", index));
		Host.deliverStartedServices();
	}

	private void play(int index) throws Exception {
		// The playlist is set and updated before every play, so each test starts from the same
		// track list.
		service.setPlaylist(playlist);
		service.updatePlaylist();
		service.setAutoPlay(false);
		// The action name comes from the service, as it does for pause, stop, next and previous.
		send(service.getPlayAction(), index);
	}

	@Test
	public void playsATrackOfTwoWithNotification() throws Exception {
		play(0);
		// Strict order: Preparing, then the track change, then Playing.
		assertEquals(Arrays.asList("Preparing", "TRACK_CHANGED", "Playing"), received);
		assertEquals("Track 1", service.getNowPlayingText());
		assertEquals(PlayerState.Playing, playlist.getPlayerState());
		assertEquals(Host.app().getString(R.string.app_name),
				shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle());
		// Playing also binds the cache service.
		assertTrue(service.cacheServiceBound);
	}

	@Test
	public void pausesResumesAndStops() throws Exception {
		play(1);
		send(service.getPauseAction(), 0);
		assertEquals(Arrays.asList("Paused"), received);
		// Playing a paused track resumes it, so only Playing is sent, with no Preparing or
		// TRACK_CHANGED.
		play(1);
		assertEquals(Arrays.asList("Playing"), received);
		send(service.getStopAction(), 0);
		assertEquals(Arrays.asList("Stopped"), received);
	}

	@Test
	public void nextAndPreviousMoveThroughThePlaylist() throws Exception {
		play(0);
		send(service.getNextAction(), 0);
		assertEquals("2", service.getCurrentItem().getId());
		// Moving to the next track prepares it again, with the full three-step sequence.
		assertEquals(Arrays.asList("Preparing", "TRACK_CHANGED", "Playing"), received);
		send(service.getPreviousAction(), 0);
		assertEquals("1", service.getCurrentItem().getId());
	}

	@Test
	public void completionWithRepeatAllWrapsToTheFirstTrack() throws Exception {
		// Set before play, so that the end of the last track wraps.
		service.setRepeatMode(RepeatMode.ALL_TRACKS);
		play(1);
		received.clear();
		// Advancing the clock by 1000 ms lets the track finish, so its completion runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// Index 1 is the last track, so ALL_TRACKS wraps to 0 and repeats the whole prepare
		// sequence.
		assertEquals(0, playlist.getCurrentIndex());
		assertEquals(Arrays.asList("Preparing", "TRACK_CHANGED", "Playing"), received);
	}

	@Test
	public void completionWithRepeatOffStopsAtTheEnd() throws Exception {
		play(1);
		received.clear();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// With no repeat mode set, the end of the last track gives only Stopped.
		assertEquals(Arrays.asList("Stopped"), received);
	}

	@Test
	public void aFailingDataSourceEndsInError() throws Exception {
		// Makes setDataSource for REMOTE throw this IOException.
		ShadowMediaPlayer.addException(DataSource.toDataSource(REMOTE), new IOException("unreachable"));
		play(1);
		// Stopped is sent before the error message, after the track change.
		assertEquals(Arrays.asList("Preparing", "TRACK_CHANGED", "Stopped", "Error accessing the audio file."), received);
	}

	@Test
	public void focusLossPausesAndGainResumes() throws Exception {
		play(0);
		received.clear();
		AudioManager audioManager = (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE);
		// The listener the service passed with its last focus request.
		AudioManager.OnAudioFocusChangeListener focus = shadowOf(audioManager).getLastAudioFocusRequest().listener;
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		// Both changes are reported only once the main looper is idled: transient loss pauses,
		// gain resumes.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Paused", "Playing"), received);
	}
}
