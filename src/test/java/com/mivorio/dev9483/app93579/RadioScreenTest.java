/*
 * Drives the two radio list screens through Robolectric as a user would, once per parameter row,
 * and checks the shared AudioService and the views after each step. Every test calls start first,
 * which fills service, controller and activity. The helpers act on that activity and then call
 * Host.settle before anything is asserted. The row gives the screen under test, the section its
 * drop-down opens, and the expectations that differ between the screens. Host.reset after each
 * test undoes what start set up.
 */
package com.mivorio.dev9483.app93579;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The jobs of the radio screens Radio144 and Radio145, as a user runs them. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class RadioScreenTest {
	/**
	 * Each test's name is built from the first value of its row, the screen class, so a failure
	 * shows which screen it came from.
	 */
	@Parameters(name = "{0}")
	public static List<Object[]> screens() {
		return Arrays.asList(new Object[][] {
				{ Radio144.class, Radio145.class, "Beep", "http://localhost:8093/radio144/beep.wav", 1, R.id.artist_text, "The Beepers" },
				{ Radio145.class, Radio144.class, "Hum", "http://localhost:8093/radio145/hum.wav", 0, R.id.shoutcast_text, "Status: online" } });
	}

	/**
	 * Must be a ListActivity, since list() casts it.
	 */
	private final Class<? extends Activity> screen;
	private final Class<? extends Activity> nextScreen;
	// Row 1 is a remote file; the track info of row infoRow shows infoText in view infoView.
	private final String title;
	private final String uri;
	private final int infoRow;
	private final int infoView;
	private final String infoText;
	private AudioService service;
	private ActivityController<? extends Activity> controller;
	private Activity activity;

	public RadioScreenTest(Class<? extends Activity> screen, Class<? extends Activity> nextScreen, String title,
			String uri, int infoRow, int infoView, String infoText) {
		this.screen = screen;
		this.nextScreen = nextScreen;
		this.title = title;
		this.uri = uri;
		this.infoRow = infoRow;
		this.infoView = infoView;
		this.infoText = infoText;
	}

	@After
	public void tearDown() {
		Host.reset();
	}

	/**
	 * Pass false to build the screen with no station answering, as the refresh test does. The
	 * service is taken before setup() runs the screen through create, start and resume.
	 */
	private void start(boolean station) throws Exception {
		if (station) {
			Host.startStation();
		}
		service = Host.audioService(60000);
		controller = Robolectric.buildActivity(screen).setup();
		activity = controller.get();
		Host.settle();
	}

	private ListView list() {
		return ((android.app.ListActivity) activity).getListView();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	private void click(int id) throws Exception {
		activity.findViewById(id).performClick();
		Host.settle();
	}

	private void menu(int id) throws Exception {
		shadowOf(activity).clickMenuItem(id);
		Host.settle();
	}

	/** Long-press menu of a row: the screen builds it, the user picks the item titled itemTitle. */
	private void contextMenu(int row, int itemTitle) throws Exception {
		ContextMenu menu = new ContextMenuBuilder(activity);
		// The menu info carries row as view, position and id alike, so the screen sees the same
		// number whichever it reads.
		activity.onCreateContextMenu(menu, list(), new AdapterView.AdapterContextMenuInfo(list().getChildAt(row), row, row));
		String wanted = activity.getString(itemTitle);
		// Items are matched by their shown title, not by id. Every match is selected, and when
		// none matches nothing is selected and no error is raised. Unlike the other helpers, no
		// Host.settle follows, so callers do their own waiting.
		for (int i = 0; i < menu.size(); i++) {
			if (wanted.equals(menu.getItem(i).getTitle().toString())) {
				activity.onContextItemSelected(menu.getItem(i));
			}
		}
	}

	private void playRow(int row) throws Exception {
		// Passes row as both position and id, as a tap on that row would.
		list().performItemClick(list().getChildAt(row), row, row);
		Host.settle();
	}

	@Test
	public void listShowsTheExpandedPlaylist() throws Exception {
		start(true);
		assertEquals(5, list().getAdapter().getCount());
		assertEquals(title, ((TextView) list().getChildAt(1).findViewById(android.R.id.text1)).getText().toString());
	}

	@Test
	public void rowTapPlaysAndTheControlsFollow() throws Exception {
		start(true);
		playRow(1);
		assertTrue(service.isPlaying());
		assertEquals(title, text(R.id.track_title));
		assertEquals(View.GONE, visibility(R.id.play));
		assertEquals(View.VISIBLE, visibility(R.id.pause));
		// Advancing the main looper's clock by 2.1 s must show 0:02, whole seconds in
		// minutes:seconds form. This also proves the clock keeps refreshing while the track plays.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals("0:02", text(R.id.time_current));
	}

	@Test
	public void pauseNextPreviousStop() throws Exception {
		start(true);
		playRow(1);
		click(R.id.pause);
		assertTrue(service.isPaused());
		assertEquals(View.VISIBLE, visibility(R.id.play));
		click(R.id.play);
		assertTrue(service.isPlaying());
		click(R.id.next);
		assertEquals(service.getPlaylist().getItem(2).getTitle(), text(R.id.track_title));
		click(R.id.prev);
		assertEquals(title, text(R.id.track_title));
		click(R.id.stop);
		assertEquals(PlayerState.Stopped, service.getState());
		assertEquals("", text(R.id.track_title));
		assertEquals(View.VISIBLE, visibility(R.id.play));
	}

	@Test
	public void shuffleAndRepeatFromTheOptionsMenu() throws Exception {
		start(true);
		menu(R.id.shuffle_mode_on);
		assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
		menu(R.id.repeat_mode_all);
		assertEquals(RepeatMode.ALL_TRACKS, service.getPlaylist().getRepeatMode());
		menu(R.id.shuffle_mode_off);
		assertEquals(PlaylistMode.SEQUENTIAL, service.getPlaylistMode());
	}

	@Test
	public void shuffleAndRepeatBoxesCycleFromTheCurrentMode() throws Exception {
		start(true);
		// Starting from the default mode, the second click must give ALL_TRACKS and the third OFF,
		// so the box steps through a fixed cycle. Two clicks of the shuffle box bring it back to
		// SEQUENTIAL.
		click(R.id.indicator_repeat_box);
		click(R.id.indicator_repeat_box);
		assertEquals(RepeatMode.ALL_TRACKS, service.getPlaylist().getRepeatMode());
		click(R.id.indicator_repeat_box);
		assertEquals(RepeatMode.OFF, service.getPlaylist().getRepeatMode());
		click(R.id.indicator_shuffle_box);
		click(R.id.indicator_shuffle_box);
		assertEquals(PlaylistMode.SEQUENTIAL, service.getPlaylistMode());
	}

	@Test
	public void refreshFetchesThePlaylistOnceTheStationAnswers() throws Exception {
		// With no station, the screen loads an empty list. Once the station is started, only the
		// refresh item must fill it with the five rows.
		start(false);
		assertEquals(0, list().getCount());
		Host.startStation();
		menu(R.id.refresh);
		assertEquals(5, list().getCount());
	}

	@Test
	public void trackInfoFromTheContextMenu() throws Exception {
		start(true);
		contextMenu(infoRow, R.string.audio_context_menu_track_info);
		// The lookup runs on AsyncTask's thread; its result comes back through the main looper.
		for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().findViewById(R.id.title_text) == null; i++) {
			// The poll gives up after 100 rounds of 50 ms, about 5 s at most.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(((TextView) dialog.findViewById(infoView)).getText().toString().contains(infoText));
		// Removing managed dialog 2 makes Android build it afresh the next time it is shown, so
		// the second lookup cannot pass on the first one's content.
		activity.removeDialog(2);
		String first = ((AudioItem) list().getAdapter().getItem(0)).getTitle();
		contextMenu(0, R.string.audio_context_menu_track_info);
		controller.recreate(); // the screen turns while the lookup runs and its playlist loads
		activity = controller.get();
		activity.showDialog(3); // Android shows the saved progress dialog again; the host does not
		// Waits until the recreated screen has shown dialog 2. Its title must then begin with row
		// 0's title, which was read before the turn.
		Host.await(() -> shadowOf(activity).getDialogById(2) != null);
		assertTrue(((TextView) shadowOf(activity).getDialogById(2).findViewById(R.id.title_text)).getText().toString().startsWith(first));
	}

	@Test
	public void shareSendsTheNowPlayingText() throws Exception {
		start(true);
		contextMenu(1, R.string.audio_context_menu_share);
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("Listening to " + title + " " + uri, sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void dropDownOpensAnotherSectionAndAboutShowsItsDialog() throws Exception {
		start(true);
		Spinner spinner = findSpinner(activity.getWindow().getDecorView());
		// Moves to whichever position is not selected now, because selecting the current position
		// again would not fire the selection listener.
		spinner.setSelection(spinner.getSelectedItemPosition() == 0 ? 1 : 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(nextScreen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		menu(R.id.about);
		assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).isShowing());
	}

	/**
	 * Depth-first search that returns the first Spinner in child order, or null when the tree has
	 * none. The caller needs one: null would fail at setSelection.
	 */
	private static Spinner findSpinner(View view) {
		if (view instanceof Spinner) {
			return (Spinner) view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				Spinner found = findSpinner(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
