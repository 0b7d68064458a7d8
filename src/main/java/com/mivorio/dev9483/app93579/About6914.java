/*
 * Shows the about screen and plugs it into the shared activity navigation. onCreate inflates the
 * layout, gives the link view a click listener with the about URL, and sets up the action bar's
 * home button and navigation spinner. onStart selects this screen's spinner entry again each time
 * it becomes visible. The options menu and dialog id 0 come from shared helpers.
 */
package com.mivorio.dev9483.app93579;

import android.app.Dialog;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * The about section: the about text and a button that opens the app's web page.
 */
public class About6914 extends SherlockActivity {
	private int activityIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		findViewById(R.id.about_link).setOnClickListener(
				new AboutLinkClickListener(this, getString(R.string.about_url)));

		// Computed once here and read again in onStart, so it has to be set before the spinner is
		// built.
		activityIndex = ActivityNavigation.getActivityIndex(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityNavigation.configureHomeButton(actionBar, false);
			ActivityNavigation.setupNavigationSpinner(actionBar, activityIndex);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityNavigation.selectNavigationItem(getSupportActionBar(), activityIndex);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.default_options_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Shared navigation items are handled first; anything the helper does not handle falls
		// through to the default handling.
		return ActivityNavigation.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return id == 0 ? DialogFactory.create(this) : super.onCreateDialog(id);
	}

	void openUrl(String url) {
		UrlOpener.openUrl(this, url);
	}
}
