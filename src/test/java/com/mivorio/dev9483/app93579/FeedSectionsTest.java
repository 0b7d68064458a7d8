/*
 * Robolectric tests that drive the feed sections end to end. Each test starts the station through
 * Host, builds a section activity and delivers the fetch service it starts. Rows are then read
 * back through the list adapter's own views and items and compared with what the station serves:
 * texts, links, thumbnails and media links. Menu clicks and item taps are checked through the
 * intents they record. The failure test skips the activity and starts the feed service directly on
 * a path the station does not serve. Host.reset() after every test destroys the built services and
 * stops the station, so no test sees another's state.
 */
package com.mivorio.dev9483.app93579;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.xml.path.rules.RuleType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedSectionsTest {
	@After
	public void tearDown() {
		Host.reset();
	}

	/** Opens the section with the station up and runs the fetch it starts. */
	private static <T extends FeedActivity> T open(Class<T> section) throws Exception {
		Host.startStation();
		// setup() runs create, start and resume, so the fetch intent is already recorded when the
		// services are delivered. Robolectric only records that start; the delivery below is what
		// runs the service and its result broadcast.
		T activity = Robolectric.buildActivity(section).setup().get();
		Host.deliverStartedServices();
		return activity;
	}

	private static String row(ListView list, int position, int textId) {
		// Asks the adapter for a fresh row view instead of reading an on-screen child, so rows can
		// be read although the ListView was never laid out. The cast requires textId to name a
		// TextView in that row layout.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
	}

	@Test
	public void rssSectionListsTheFeedAndRefreshFetchesAgain() throws Exception {
		Rss14339 activity = open(Rss14339.class);
		ListView list = activity.getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Harbour festival opens", row(list, 0, android.R.id.text1));
		assertEquals("2026-12-07 09:30", row(list, 0, android.R.id.text2));
		assertEquals("2026-12-08 17:05", row(list, 1, android.R.id.text2));
		// Items are FeedEntry objects, so the fields set by the parser are read directly after the
		// text checks.
		FeedEntry second = (FeedEntry) list.getAdapter().getItem(1);
		assertEquals("http://localhost:8093/news1/east-bridge", second.link);
		// the image enclosure gives the thumbnail; the later image media:content only the media link
		assertEquals("http://localhost:8093/news1/bridge.jpg", second.thumbnail);
		assertEquals("http://localhost:8093/news1/bridge-large.png", second.mediaLink);
		assertEquals("http://localhost:8093/news1/harbour.png", ((FeedEntry) list.getAdapter().getItem(0)).thumbnail);

		// The refresh only records a new service start. Peeking leaves it queued, so the delivery
		// below still runs it, and the list holds two rows again after the second fetch.
		shadowOf(activity).clickMenuItem(R.id.refresh);
		Intent fetch = shadowOf(Host.app()).peekNextStartedService();
		assertEquals(activity.getString(R.string.rss14339_url), fetch.getDataString());
		Host.deliverStartedServices();
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void youtubeSectionListsVideosWithTheirFormat5Link() throws Exception {
		ListView list = open(Youtube11326.class).getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Channel 3: first clip", row(list, 0, android.R.id.text1));
		assertEquals("2026-11-03 09:15", row(list, 0, android.R.id.text2));
		FeedEntry video = (FeedEntry) list.getAdapter().getItem(0);
		assertEquals("http://localhost:8093/v/v3a", video.mediaLink);
		assertEquals("http://localhost:8093/vi/v3a/default.png", video.thumbnail);
		assertEquals("http://localhost:8093/watch?v=v3a", video.link);
	}

	@Test
	public void tappingAnEntryOpensItsLink() throws Exception {
		Rss15120 activity = open(Rss15120.class);
		shadowOf(activity.getListView()).performItemClick(0);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost:8093/news2/library-sundays", view.getDataString());
	}

	@Test
	public void aFeedThatFailsShowsTheErrorToast() throws Exception {
		Host.startStation();
		// The explicit class makes Host build RssService directly. The missing path makes the
		// fetch fail, and the error toast appears once the main looper idles at the end of the
		// delivery.
		Host.app().startService(new Intent(Host.app(), RssService.class).setData(Uri.parse("http://localhost:8093/feeds/missing.xml")));
		Host.deliverStartedServices();
		assertEquals(Host.app().getString(R.string.feed_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLinkWithoutHrefKeepsTheEntryLink() {
		FeedEntry entry = new FeedEntry(null, 0, true);
		entry.setField("link", "http://localhost:8093/watch?v=a");
		// <link rel="alternate"/>: the parser passes null for the absent type and href
		AtomEntryLinkRule rule = new AtomEntryLinkRule(new AtomRules(), RuleType.ATTRIBUTE, "/", "type", "rel", "href");
		// Attribute values arrive by index in the order given to the rule's constructor: 0 is
		// type, 1 is rel and 2 is href. A null href must leave the link set earlier on the entry
		// as it was.
		rule.handleParsedAttribute(0, null, entry);
		rule.handleParsedAttribute(1, "alternate", entry);
		rule.handleParsedAttribute(2, null, entry);
		assertEquals("http://localhost:8093/watch?v=a", entry.link);
	}
}
