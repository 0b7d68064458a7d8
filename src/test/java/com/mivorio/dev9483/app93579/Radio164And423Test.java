/*
 * Parameterized Robolectric tests that run each user action on the Radio164 and Radio423 sections.
 * start() brings up the station and an audio service with two-second tracks, builds the section
 * and settles Host, so the whole load, expand and save chain has run before any test. Every helper
 * then acts on the screen and settles again, so assertions see the end state. Expected values come
 * from the parameter rows, and number() derives the section number used in station titles. Menus
 * are built by calling the activity's own create callbacks on fresh menu objects, so the items
 * chosen are those the screen adds.
 */
package com.mivorio.dev9483.app93579;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.android.internal.view.menu.ContextMenuBuilder;

import java.util.Arrays;
import java.util.Collection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The jobs of the Radio164 and Radio423 sections, each run in both, as a user gives them. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class Radio164And423Test {
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> screens() {
		// The section, its row of a remote file and that file's title, its list size once the
		// station's playlist is expanded, its drop-down index, and a row whose track info shows text.
		return Arrays.asList(new Object[][] {
				{ Radio164.class, 0, "Tick", 4, 4, 0, "From the station" },
				{ Radio423.class, 1, "Buzz", 5, 5, 0, "Status: online" } });
	}

	private final Class<? extends SherlockListActivity> section;
	private final int fileRow;
	private final String fileTitle;
	private final int size;
	private final int index;
	private final int infoRow;
	private final String infoText;
	/**
	 * The section built in start(); every helper acts on it.
	 */
	private SherlockListActivity screen;
	private AudioService service;

	public Radio164And423Test(Class<? extends SherlockListActivity> section, int fileRow, String fileTitle, int size,
			int index, int infoRow, String infoText) {
		this.section = section;
		this.fileRow = fileRow;
		this.fileTitle = fileTitle;
		this.size = size;
		this.index = index;
		this.infoRow = infoRow;
		this.infoText = infoText;
	}

	/** Starts the section as the program does: its playlist is fetched and expanded from the station. */
	@Before
	public void start() throws Exception {
		Host.startStation();
		// 2000 ms per track, prepared at once.
		service = Host.audioService(2000);
		screen = Robolectric.buildActivity(section).setup().get();
		Host.settle();
	}

	@After
	public void tearDown() {
		Host.reset();
	}

	private Playlist playlist() {
		return ((PlaylistAdapter) screen.getListAdapter()).getPlaylist();
	}

	private void click(int viewId) throws Exception {
		screen.findViewById(viewId).performClick();
		Host.settle();
	}

	private void tapRow(int row) throws Exception {
		// Calls the list's item-click handling directly with no row view, passing the row as both
		// position and id.
		screen.getListView().performItemClick(null, row, row);
		Host.settle();
	}

	private boolean optionsItem(int itemId) throws Exception {
		RoboMenu menu = new RoboMenu(screen);
		// The screen fills a fresh menu as the options panel would, so findItem finds only items
		// the screen adds.
		screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		boolean handled = screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(itemId));
		Host.settle();
		return handled;
	}

	/** A long press on a row, then the context menu item with this title. */
	private void contextItem(int row, int titleId) throws Exception {
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		ListView list = screen.getListView();
		// The menu info names the row, as a long press on it would. The item is then chosen by its
		// shown title, compared with the string for titleId.
		screen.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(null, row, row));
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (screen.getString(titleId).equals(item.getTitle().toString())) {
				screen.onContextItemSelected(item);
			}
		}
		Host.settle();
	}

	private String text(int viewId) {
		return ((TextView) screen.findViewById(viewId)).getText().toString();
	}

	@Test
	public void listShowsTheExpandedPlaylist() {
		Playlist playlist = playlist();
		assertEquals(size, playlist.size());
		assertEquals(fileTitle, playlist.getItem(fileRow).getTitle());
		// The station's tracks end the list, with Tone One three rows from the end and the station
		// itself last. For Radio164, size 4 puts Tone One at row 1 and the station at row 3.
		assertEquals("Radio " + number(section) + " Tone One", playlist.getItem(size - 3).getTitle());
		assertEquals("Radio " + number(section), playlist.getItem(size - 1).getTitle());
	}

	private static String number(Class<?> section) {
		// Drops the five letters of "Radio": Radio164 gives "164" and Radio423 gives "423".
		return section.getSimpleName().substring(5);
	}

	@Test
	public void theNextStartShowsTheSavedPlaylistWithoutTheStation() throws Exception {
		// With the station stopped, the second screen can only show the playlist saved during
		// start().
		Host.stopStation();
		SherlockListActivity again = Robolectric.buildActivity(section).setup().get();
		Host.settle();

		// Compares equality, not identity, because the second screen loads its own object.
		assertEquals(playlist(), ((PlaylistAdapter) again.getListAdapter()).getPlaylist());
	}

	@Test
	public void rowTapPlays() throws Exception {
		tapRow(fileRow);

		assertEquals(PlayerState.Playing, service.getState());
		assertEquals(fileTitle, service.getCurrentItem().getTitle());
		assertEquals(fileTitle, text(R.id.track_title));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
	}

	@Test
	public void pausePauses() throws Exception {
		tapRow(fileRow);
		click(R.id.pause);

		assertEquals(PlayerState.Paused, service.getState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
	}

	@Test
	public void stopStops() throws Exception {
		tapRow(fileRow);
		click(R.id.stop);

		assertEquals(PlayerState.Stopped, service.getState());
		assertEquals("0:00", text(R.id.time_current));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
	}

	@Test
	public void nextPlaysTheFollowingTrack() throws Exception {
		tapRow(fileRow);
		click(R.id.next);

		assertEquals(playlist().getItem(fileRow + 1).getTitle(), service.getCurrentItem().getTitle());
		assertEquals(PlayerState.Playing, service.getState());
	}

	@Test
	public void previousFromTheFirstTrackPlaysTheLast() throws Exception {
		// No track has been started, so prev from the first row wraps to row size - 1.
		click(R.id.prev);

		assertEquals(playlist().getItem(size - 1).getTitle(), service.getCurrentItem().getTitle());
		assertEquals(PlayerState.Playing, service.getState());
	}

	@Test
	public void shuffleFromTheMenuAndRepeatFromItsBox() throws Exception {
		optionsItem(R.id.shuffle_mode_on);
		assertEquals(PlaylistMode.SHUFFLE, playlist().getPlaylistMode());

		click(R.id.indicator_repeat_box);
		assertEquals(RepeatMode.ONE_TRACK, playlist().getRepeatMode());
		click(R.id.indicator_repeat_box);
		assertEquals(RepeatMode.ALL_TRACKS, playlist().getRepeatMode());
		// The mode chosen in the box also reaches the service's repeatMode field.
		assertEquals(RepeatMode.ALL_TRACKS, service.repeatMode);
	}

	@Test
	public void refreshExpandsThePlaylistAgain() throws Exception {
		Playlist before = playlist();

		assertTrue(optionsItem(R.id.refresh));

		// The refresh yields a new object with equal contents, since expanding again from the same
		// station gives the same playlist.
		assertNotSame(before, playlist());
		assertEquals(before, playlist());
	}

	@Test
	public void trackInfoShowsInItsDialog() throws Exception {
		contextItem(infoRow, R.string.audio_context_menu_track_info);
		// The dialog's title view appears once the lookup finishes off the main thread, so
		// Host.await idles until it exists.
		Host.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null);

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(playlist().getItem(infoRow).getTitle(),
				((TextView) dialog.findViewById(R.id.title_text)).getText().toString().split("\n")[0]);
		String shown = ((TextView) dialog.findViewById(R.id.shoutcast_text)).getText() + " "
				+ ((TextView) dialog.findViewById(R.id.description_text)).getText();
		// The expected text may sit in either view, so both are joined and searched together.
		assertTrue(shown, shown.contains(infoText));
	}

	@Test
	public void shareSendsTheTrack() throws Exception {
		contextItem(fileRow, R.string.audio_context_menu_share);

		Intent sent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("Listening to " + fileTitle + " " + playlist().getUriAt(fileRow),
				sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void dropDownStartsTheChosenSection() throws Exception {
		// The drop-down starts on the section's own index: 4 for Radio164 and 5 for Radio423.
		assertEquals(index, screen.getSupportActionBar().getSelectedNavigationIndex());

		screen.getSupportActionBar().setSelectedNavigationItem(0);
		Host.settle();

		// Index 0 starts Radio144 from both sections.
		assertEquals("com.mivorio.dev9483.app93579.Radio144", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutShowsTheAboutDialog() throws Exception {
		assertTrue(optionsItem(R.id.about));

		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		// The about dialog's title is the app's about string.
		assertEquals(screen.getString(R.string.about), shadowOf(about).getTitle().toString());
	}
}
