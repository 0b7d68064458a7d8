package com.mivorio.dev9483.app93579;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StreamTest {
	private static final String STREAM = "http://localhost:8093/stream";

	@After
	public void tearDown() {
		System.clearProperty("station.song");
		System.clearProperty("station.online");
		Host.reset();
	}

	/** Plays the live stream as a screen does: its playlist on the bound service, then PLAY. */
	private AudioService play() throws Exception {
		AudioService service = Host.audioService(3600000);
		// A one-track playlist of type LIVE_STREAM with Radio144 as owner. updatePlaylist runs
		// before the play action, which carries track index 0 and is handed to the service by
		// Host.deliverStartedServices.
		service.setPlaylist(new PlaylistExpander(Host.app()).setFolder("live").setOwnerClassName(Radio144.class.getName())
				.setTracks(new String[] { STREAM }, new String[] { "Live" }, new String[] { "" }, new String[] { "LIVE_STREAM" }).build());
		service.updatePlaylist();
		Host.app().startService(new Intent(service.getPlayAction()).setPackage(Host.app().getPackageName())
				.putExtra(AudioService.EXTRA_TRACK_INDEX, 0));
		Host.deliverStartedServices();
		return service;
	}

	/** The last broadcast with this action (broadcast.NAME), or null. */
	private static Intent lastBroadcast(String name) {
		List<Intent> sent = shadowOf(Host.app()).getBroadcastIntents();
		// Searches newest first and compares only the action's ending, so the package prefix of
		// the action does not matter.
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (sent.get(i).getAction().endsWith("broadcast." + name)) return sent.get(i);
		}
		return null;
	}

	@Test
	public void liveStreamGivesItsStatsAndItsTitleAsNowPlayingText() throws Exception {
		System.setProperty("station.song", "Night Drive");
		Host.startStation();
		final ListenerStats[] stats = new ListenerStats[1];
		new ResourceLoadTask(new ShareTargetListener() {
			public void onStatsLoaded(ListenerStats s) {
				stats[0] = s;
			}
		}).execute(STREAM);
		Host.await(() -> stats[0] != null);
		assertTrue(stats[0].isOnline());
		assertEquals("Night Drive", stats[0].getSongTitle());
		// 3, 128 and the song are the first, sixth and last fields of the stats line LiveStream
		// writes, 3,1,7,100,2,128,Night Drive.
		assertEquals(3, stats[0].getCurrentListeners());
		assertEquals(128, stats[0].getBitrate());

		final AudioService service = play();
		Host.await(() -> service.isPlaying() && lastBroadcast("NOW_PLAYING_TEXT_CHANGED")
				.getStringExtra(AudioService.EXTRA_NOW_PLAYING_TEXT).equals("Night Drive"));
		assertEquals("Night Drive", service.getNowPlayingText());
		assertEquals("Night Drive", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText());
		// LiveStream rereads the property for each metadata block, so the notification must change
		// without restarting playback.
		System.setProperty("station.song", "Morning Run");
		Host.await(() -> "Morning Run".equals(shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText()));
		Host.app().startService(new Intent(service.getStopAction()).setPackage(Host.app().getPackageName()));
		Host.deliverStartedServices();
		// The stop action must take the service out of the foreground, leaving no notification.
		assertNull(shadowOf(service).getLastForegroundNotification());
	}

	@Test
	public void offlineStationEndsInError() throws Exception {
		// With online set to false, the stats page reports status 0 and the stream path answers
		// 404. The service must then stop and broadcast the offline message.
		System.setProperty("station.online", "false");
		Host.startStation();
		final AudioService service = play();
		Host.await(() -> lastBroadcast("ERROR") != null);
		assertEquals(Host.app().getString(R.string.shoutcast_stream_offline),
				lastBroadcast("ERROR").getStringExtra(AudioService.EXTRA_ERROR_MESSAGE));
		assertEquals(PlayerState.Stopped, service.getState());
	}

	@Test
	public void remoteFileMetadataReachesTheCallback() throws Exception {
		Host.startStation();
		final MetadataInfo[] info = new MetadataInfo[1];
		new RemoteLoadTask(new MetadataCallback() {
			public void onMetadataLoaded(MetadataInfo result) {
				info[0] = result;
			}
		}).execute("http://localhost:8093/audio/tagged.wav");
		Host.await(() -> info[0] != null);
		assertEquals("Station Band", info[0].getArtist());
		assertEquals("Station Album", info[0].getAlbum());
		assertEquals("2014", info[0].getYear());
	}
}
