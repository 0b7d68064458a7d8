/*
 * Robolectric tests of the playlist manager service Radio146 uses. Each intent gets the manager's
 * action and extra prefixes, Host delivers it, and the last broadcast recorded is read as the
 * manager's reply. expand() builds an empty playlist for the Radio146 folder. It asks the manager
 * to fill that playlist from the track resource arrays and save it to FILE, so a later LOAD of the
 * same file reads back what was saved. Whether the station is started decides between the saved
 * outcome and the error outcome. parsePls is tested on its own, without any service.
 */
package com.mivorio.dev9483.app93579;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	private static final String PREFIX = "com.mivorio.dev9483.app93579.PlaylistManager.extra.";
	private static final String FILE = "Radio146_playlist.json";

	@After
	public void tearDown() {
		Host.reset();
	}

	/** Sends the manager an intent as Radio146 does and returns the last broadcast. */
	private Intent send(String action, Intent intent) throws Exception {
		// The action picks the manager's job, and the class makes Host create the manager itself.
		intent.setAction("com.mivorio.dev9483.app93579.Radio146.PlaylistManager.action." + action);
		intent.setClass(Host.app(), Radio146_PlaylistManager.class);
		Host.app().startService(intent);
		Host.deliverStartedServices();
		List<Intent> sent = shadowOf(Host.app()).getBroadcastIntents();
		// Broadcasts pile up over a test, so the last one is the reply to this intent. The list
		// must not be empty, or get throws.
		return sent.get(sent.size() - 1);
	}

	private Intent expand() throws Exception {
		// The skeleton carries only its folder and expand mode; the tracks come from the resource
		// arrays passed below.
		Playlist skeleton = new PlaylistExpander(Host.app()).setFolder("Radio146/radio_playlist_93579_9483_146")
				.setExpandMode(ExpandMode.AUTOMATIC).build();
		return send("EXPAND", new Intent().putExtra(PREFIX + "PLAYLIST", skeleton)
				.putExtra(PREFIX + "FILES_RES_ID", R.array.Radio146_track_files)
				.putExtra(PREFIX + "TITLES_RES_ID", R.array.Radio146_track_titles)
				.putExtra(PREFIX + "DESCRIPTIONS_RES_ID", R.array.Radio146_track_descriptions)
				.putExtra(PREFIX + "TRACK_TYPES_RES_ID", R.array.Radio146_track_types)
				.putExtra(PREFIX + "FILENAME", FILE)
				.putExtra(PREFIX + "SAVE_AFTER_EXPANDING", true));
	}

	@Test
	public void remoteM3uIsExpandedSavedAndLoadedFresh() throws Exception {
		Host.startStation();
		// Checks that Radio146's arrays count as expandable before asking the manager to expand
		// them.
		assertTrue(Playlist.isExpandable(Host.app(), R.array.Radio146_track_types, R.array.Radio146_track_files));
		assertTrue(expand().getAction().endsWith("broadcast.PLAYLIST_SAVED"));

		Intent loaded = send("LOAD", new Intent().putExtra(PREFIX + "FILENAME", FILE));
		assertTrue(loaded.getAction().endsWith("broadcast.PLAYLIST_LOADED"));
		Playlist playlist = loaded.getParcelableExtra(PREFIX + "PLAYLIST");
		// Three items after expansion, the last of which plays from the station's address.
		assertEquals(3, playlist.size());
		assertEquals("Radio 146 Tone Two", playlist.getItem(1).getTitle());
		assertEquals("Radio 146", playlist.getItem(2).getTitle());
		assertEquals("http://localhost:8093/audio/tone3.wav", playlist.getUriAt(2));
		assertEquals("Radio146/radio_playlist_93579_9483_146", playlist.getFolder());
	}

	@Test
	public void unreachablePlaylistEndsInErrorExpanding() throws Exception {
		// The station is not started here, so the expansion cannot fetch, and the manager replies
		// with ERROR and status ERROR_EXPANDING.
		Intent error = expand();
		assertTrue(error.getAction().endsWith("broadcast.ERROR"));
		assertEquals("ERROR_EXPANDING", error.getStringExtra(PREFIX + "STATUS"));
	}

	@Test
	public void plsEntriesFollowTheirNumbers() {
		// The lines are out of order, yet the result is indexed by entry number: File1's entry
		// comes first although its lines follow File2's. Each entry is an array of file at 0,
		// title at 1 and length at 2.
		List<String[]> entries = PlaylistExpander.parsePls(Arrays.asList("[playlist]", "File2=b.wav",
				"Title2=B", "File1=http://s/live", "Length1=-1", "NumberOfEntries=2"));
		assertEquals("http://s/live", entries.get(0)[0]);
		assertEquals("-1", entries.get(0)[2]);
		assertEquals("B", entries.get(1)[1]);
	}
}
