/*
 * Runs each feed refresh on the IntentService worker thread, one intent at a time. onHandleIntent
 * takes the data URL and calls parse, which builds a rule list from AtomRules or RssRules and lets
 * RuleParser walk the pulled XML. The finished list goes into the static map under the class lock,
 * and getEntries takes the same lock, so a screen never sees a half-stored map entry. The
 * broadcast is sent whether or not the fetch worked.
 */
package com.mivorio.dev9483.app93579;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.xml.path.rules.RuleParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Fetches and parses the feed at the intent's data URL in the background, keeps its entries for the
 * screens and tells them with ACTION_FEED_UPDATED. A fetch or parse error shows as a toast.
 */
public class RssService extends IntentService {
	static final String ACTION_FEED_UPDATED = "com.mivorio.dev9483.app93579.rss.FEED_UPDATED";
	static final String EXTRA_ATOM = "atom";
	static final String EXTRA_URL = "url";

	// The entries of each feed URL from its last good fetch
	private static final HashMap<String, ArrayList<FeedEntry>> feeds = new HashMap<String, ArrayList<FeedEntry>>();

	/**
	 * Bound to the main looper, so the error toast posted from the worker thread runs on the UI
	 * thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public RssService() {
		super("RssService");
	}

	/**
	 * Null until a fetch of that URL has succeeded; it returns the stored list itself, not a copy.
	 */
	static synchronized ArrayList<FeedEntry> getEntries(String url) {
		return feeds.get(url);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String url = intent.getDataString();
		try {
			// getBooleanExtra defaults to false, so an intent without EXTRA_ATOM is parsed as RSS.
			ArrayList<FeedEntry> entries = parse(url, intent.getBooleanExtra(EXTRA_ATOM, false));
			synchronized (RssService.class) {
				// Reached only when parse returns, so a failed fetch leaves the previous list for
				// url in place.
				feeds.put(url, entries);
			}
		} catch (Exception e) {
			handler.post(new ServiceToastRunnable(this, getString(R.string.feed_error)));
		}
		// Sent after a failure as well, so a waiting screen is told either way and reads the last
		// good list or null.
		sendBroadcast(new Intent(ACTION_FEED_UPDATED).putExtra(EXTRA_URL, url));
	}

	private ArrayList<FeedEntry> parse(String url, boolean atom) throws IOException, XmlPullParserException {
		FeedRules feedRules = atom ? new AtomRules() : new RssRules(true);
		ArrayList rules = new ArrayList();
		Map paths = feedRules.getRulePaths();
		for (Object field : paths.keySet()) {
			// "ITEM" is the item path, not a field
			if (field != "ITEM")
				RuleHelper.addElementRule(rules, (String) field, (String) paths.get(field));
		}
		feedRules.addRules(rules, !atom, true);
		feedRules.addExtraRules(rules);
		if (atom)
			feedRules.addGroupRules(rules);

		final ArrayList<FeedEntry> entries = new ArrayList<FeedEntry>();
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		// The stream is opened only after the rule list is built, so a rule-building exception
		// never leaves a stream open.
		InputStream in = new URL(url).openStream();
		try {
			parser.setInput(in, null);
			// One FeedEntry is the target for every item: onItemStart resets it and onItemEnd adds
			// a copy, so the stored entries never share that instance.
			RuleParser.parse(parser, rules, new FeedEntry(getContentResolver(), 0, atom), feedRules.getItemPath(),
					new RuleParser.ItemCallback() {
						public void onItemStart(Object target) {
							((FeedEntry) target).reset();
						}

						public void onItemEnd(Object target) {
							FeedEntry entry = (FeedEntry) target;
							entry.findThumbnail(entry.description + entry.encodedContent);
							entries.add(entry.copy());
						}
					});
		} finally {
			// Runs even when parsing throws, and the exception still reaches onHandleIntent, which
			// shows the toast.
			in.close();
		}
		return entries;
	}
}
