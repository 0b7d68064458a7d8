/*
 * Parameterized Robolectric tests that run every user action on both the Radio146 and Radio147
 * screens. Each parameter row gives the screen's class name, the first row that plays from the
 * station and the titles the expanded playlist must show. open() starts the station, makes the
 * cache and audio services bindable with one-minute tracks, builds the screen and delivers the
 * manager's LOAD and EXPAND so the list is filled. Actions are then made through the views, menus
 * and context items, each followed by deliveries and main-looper idles. Results are checked on the
 * bound AudioService and on the screen's views.
 */
package com.mivorio.dev9483.app93579;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The jobs of the Radio146 and Radio147 screens, each run in both screens as a user gives them. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class Radio146And147Test {
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> screens() {
		return Arrays.asList(new Object[][] {
				{ "Radio146", 0, new String[] { "Radio 146 Tone One", "Radio 146 Tone Two", "Radio 146" } },
				{ "Radio147", 1, new String[] { "Bell", "Radio 147 Tone One", "Radio 147 Tone Two", "Radio 147" } } });
	}

	private final String screen;
	private final int first; // the first row that plays from the station
	private final String[] titles;
	/**
	 * Kept so a test can pause, stop or recreate the same activity.
	 */
	private ActivityController<? extends Activity> controller;
	private Activity activity;
	/**
	 * The instance the screens bind to, so its state is the player's state.
	 */
	private AudioService service;

	public Radio146And147Test(String screen, int first, String[] titles) {
		this.screen = screen;
		this.first = first;
		this.titles = titles;
	}

	@After
	public void tearDown() {
		Host.reset();
	}

	/** Starts the screen as the launcher does and lets its manager load (expand) the playlist. */
	private void open() throws Exception {
		Host.startStation();
		// 60000 ms per track, so a playing track does not end during a test.
		service = Host.audioService(60000);
		controller = Robolectric.buildActivity(screenClass()).setup();
		activity = controller.get();
		Host.deliverStartedServices(); // LOAD: no saved playlist yet, so the screen asks to EXPAND
		Host.deliverStartedServices(); // EXPAND from the station, then SAVE
	}

	private ListView list() {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	private Class<? extends Activity> screenClass() throws Exception {
		// Screens are looked up by name in the test's own package, so a parameter row needs only
		// the simple class name.
		return Class.forName(getClass().getPackage().getName() + "." + screen).asSubclass(Activity.class);
	}

	private void click(int id) throws Exception {
		activity.findViewById(id).performClick();
		Host.deliverStartedServices();
	}

	private void playRow(int row) throws Exception {
		shadowOf(list()).performItemClick(row);
		Host.deliverStartedServices();
		shadowOf(Looper.getMainLooper()).idle(); // the player prepares, then plays
	}

	private void contextItem(int group, int row) {
		// The item id carries the row and the group id picks the action: group 6 opens track info
		// and group 4 shares, as the tests below use them.
		RoboMenuItem item = new RoboMenuItem(row);
		item.setGroupId(group);
		activity.onContextItemSelected(item);
	}

	@Test
	public void listShowsTheExpandedPlaylist() throws Exception {
		open();
		assertEquals(titles.length, list().getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((AudioItem) list().getAdapter().getItem(i)).getTitle());
		}
	}

	@Test
	public void reopenedScreenLoadsTheSavedPlaylist() throws Exception {
		open();
		playRow(first);
		controller.pause().stop(); // leaving the screen saves its playlist
		Host.deliverStartedServices();
		activity = Robolectric.buildActivity(screenClass()).setup().get();
		Host.deliverStartedServices(); // LOAD finds the saved playlist: nothing is expanded
		Playlist loaded = ((PlaylistAdapter) list().getAdapter()).getPlaylist();
		assertEquals(titles.length, loaded.size());
		// The saved playlist keeps its current index, so the track played before leaving is still
		// current after the reload.
		assertEquals(first, loaded.getCurrentIndex());
		// An identity check: the screen's loaded playlist is the very object the service holds.
		assertTrue(service.getPlaylist() == loaded);
	}

	@Test
	public void rowTapPlaysTheTrack() throws Exception {
		open();
		playRow(first);
		assertEquals(PlayerState.Playing, service.getState());
		assertEquals(titles[first], service.getCurrentItem().getTitle());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
	}

	@Test
	public void pauseButtonPauses() throws Exception {
		open();
		playRow(first);
		click(R.id.pause);
		assertEquals(PlayerState.Paused, service.getState());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
	}

	@Test
	public void stopButtonStops() throws Exception {
		open();
		playRow(first);
		click(R.id.stop);
		assertEquals(PlayerState.Stopped, service.getState());
		assertEquals("0:00", ((TextView) activity.findViewById(R.id.time_current)).getText().toString());
	}

	@Test
	public void nextButtonPlaysTheNextTrack() throws Exception {
		open();
		playRow(first);
		click(R.id.next);
		// The next track prepares through the main looper, so this idle lets it reach Playing.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(titles[first + 1], service.getCurrentItem().getTitle());
		assertEquals(PlayerState.Playing, service.getState());
	}

	@Test
	public void previousButtonPlaysThePreviousTrack() throws Exception {
		open();
		playRow(first + 1);
		click(R.id.prev);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(titles[first], service.getCurrentItem().getTitle());
	}

	@Test
	public void shuffleAndRepeatBoxesToggle() throws Exception {
		open();
		Playlist playlist = ((PlaylistAdapter) list().getAdapter()).getPlaylist();
		click(R.id.indicator_shuffle_box);
		assertEquals(PlaylistMode.SHUFFLE, playlist.getPlaylistMode());
		click(R.id.indicator_shuffle_box);
		assertEquals(PlaylistMode.SEQUENTIAL, playlist.getPlaylistMode());
		// The repeat box cycles through ONE_TRACK, ALL_TRACKS and OFF, so three clicks bring it
		// back to where it started.
		for (RepeatMode expected : new RepeatMode[] { RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF }) {
			click(R.id.indicator_repeat_box);
			assertEquals(expected, playlist.getRepeatMode());
		}
	}

	@Test
	public void refreshExpandsTheRemotePlaylistAgain() throws Exception {
		open();
		Playlist before = ((PlaylistAdapter) list().getAdapter()).getPlaylist();
		shadowOf(activity).clickMenuItem(R.id.refresh);
		// Peeking leaves the EXPAND queued for the delivery below.
		Intent expand = shadowOf(Host.app()).peekNextStartedService();
		assertTrue(expand.getAction().endsWith(screen + ".PlaylistManager.action.EXPAND"));
		Host.deliverStartedServices();
		Playlist after = ((PlaylistAdapter) list().getAdapter()).getPlaylist();
		// The refresh yields a new object that holds the same number of titles.
		assertTrue(after != before);
		assertEquals(titles.length, after.size());
	}

	@Test
	public void trackInfoShowsTheItem() throws Exception {
		open();
		contextItem(6, 0);
		// Up to 100 rounds of 20 ms. Dialog 2 exists only once the loader thread has posted its
		// result to the main looper.
		for (int i = 0; i < 100 && shadowOf(activity).getDialogById(2) == null; i++) {
			Thread.sleep(20); // the loader runs on its own thread
			shadowOf(Looper.getMainLooper()).idle();
		}
		Dialog info = shadowOf(activity).getDialogById(2);
		assertTrue(info.isShowing());
		assertEquals(titles[0], ((TextView) info.findViewById(R.id.title_text)).getText().toString());
		// The dialog is removed, so the wait below can only be met by a dialog shown after the
		// recreate.
		activity.removeDialog(2);
		contextItem(6, 0);
		controller.recreate(); // the screen turns while the lookup runs and its playlist loads
		activity = controller.get();
		activity.showDialog(3); // Android shows the saved progress dialog again; the host does not
		Host.await(() -> shadowOf(activity).getDialogById(2) != null);
		assertEquals(titles[0], ((TextView) shadowOf(activity).getDialogById(2).findViewById(R.id.title_text)).getText().toString());
	}

	@Test
	public void shareSendsTheTrack() throws Exception {
		open();
		contextItem(4, first);
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("Listening to " + titles[first]));
		assertTrue(text, text.endsWith(".wav"));
	}

	@Test
	public void dropDownOpensAnotherSection() throws Exception {
		open();
		((com.actionbarsherlock.app.SherlockListActivity) activity).getSupportActionBar().setSelectedNavigationItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull(next);
		// Drop-down position 0 starts Radio144 from both screens.
		assertEquals(getClass().getPackage().getName() + ".Radio144", next.getComponent().getClassName());
	}

	@Test
	public void aboutShowsTheDialog() throws Exception {
		open();
		shadowOf(activity).clickMenuItem(R.id.about);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The about dialog is shown under id 0.
		assertEquals(Integer.valueOf(0), shadowOf(activity).getLastShownDialogId());
	}
}
