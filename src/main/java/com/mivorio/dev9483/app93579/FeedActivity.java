/*
 * A list screen for one feed, whose URL is a string resource chosen by the subclass. Fetches run
 * in RssService, started with the URL as data and the atom flag. When RssService broadcasts an
 * update for this URL, the progress indicator stops and the list is refilled from RssService's
 * stored entries. onCreate always starts a fetch, because the new adapter is empty. Tapping a row
 * opens its link with ACTION_VIEW.
 */
package com.mivorio.dev9483.app93579;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;

import java.util.ArrayList;

/**
 * A feed section (Rss14339, Rss15120, Youtube11324..Youtube11328): lists the entries of its feed
 * (title and date) as RssService fetched them, refreshes on the refresh item and opens an entry's
 * link when tapped.
 */
abstract class FeedActivity extends SherlockListActivity {
	private final int feedUrlId;
	private final boolean atom;
	private int activityIndex;
	private ArrayAdapter<FeedEntry> adapter;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String url = getString(feedUrlId);
			// The broadcast goes out for any feed, so updates for other URLs are dropped by
			// comparing them with this section's URL.
			if (!url.equals(intent.getStringExtra(RssService.EXTRA_URL)))
				return;
			// The progress indicator stops even when no entries come back, and the old list then
			// stays in place.
			setActive(false);
			ArrayList<FeedEntry> entries = RssService.getEntries(url);
			if (entries == null)
				return;
			// The list is replaced whole, not merged.
			adapter.clear();
			for (FeedEntry entry : entries)
				adapter.add(entry);
		}
	};

	FeedActivity(int feedUrlId, boolean atom) {
		this.feedUrlId = feedUrlId;
		this.atom = atom;
	}

	/** The section's refresh request, through its own callback. */
	abstract void onRefreshItem();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate builds the window, because window features must be
		// requested before the window content exists.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		activityIndex = ActivityNavigation.getActivityIndex(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityNavigation.configureHomeButton(actionBar, false);
			ActivityNavigation.setupNavigationSpinner(actionBar, activityIndex);
		}
		adapter = new ArrayAdapter<FeedEntry>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				FeedEntry entry = getItem(position);
				((TextView) view.findViewById(android.R.id.text1)).setText(entry.title);
				((TextView) view.findViewById(android.R.id.text2)).setText(entry.updated.equals("") ? entry.pubDate : entry.updated);
				return view;
			}
		};
		setListAdapter(adapter);
		// Registered after the adapter exists, because onReceive fills it. Unregistered only in
		// onDestroy, so updates still arrive while the screen is stopped.
		registerReceiver(receiver, new IntentFilter(RssService.ACTION_FEED_UPDATED));
		refresh(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityNavigation.selectNavigationItem(getSupportActionBar(), activityIndex);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return id == 0 ? DialogFactory.create(this) : super.onCreateDialog(id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.feed_options_menu, menu);
		getSupportMenuInflater().inflate(R.menu.default_options_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.refresh) {
			onRefreshItem();
			return true;
		}
		// Refresh is handled here. Other items from the feed and default menus go to
		// ActivityNavigation first, then to the superclass.
		return ActivityNavigation.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adapter.getItem(position).link)));
	}

	/** Fetches the feed when forced, or when nothing is listed yet. */
	void refresh(boolean force) {
		// With force false, a fetch starts only when the list is empty, for example on first
		// creation.
		if (force || adapter.isEmpty())
			setActive(true);
	}

	/** Active while a fetch runs: shows the progress, and true starts the fetch. */
	void setActive(boolean active) {
		setSupportProgressBarIndeterminateVisibility(active);
		// Passing false only hides the indicator; a running RssService is not stopped here.
		if (active)
			startService(new Intent(this, RssService.class).setData(Uri.parse(getString(feedUrlId))).putExtra(RssService.EXTRA_ATOM, atom));
	}
}
