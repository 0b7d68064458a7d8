/*
 * Turns a drop-down position into an activity launch. The position indexes the activity_classes
 * string array, whose entries are class names relative to the app's package.
 */
package com.mivorio.dev9483.app93579;

import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;

/**
 * Opens the section chosen in the action bar's drop-down, then selects this screen's own item
 * again so that the drop-down shows it on return.
 */
final class NavigationCallback implements ActionBar.OnNavigationListener {
	private final Context context;
	private final int defNavItem;
	private final ActionBar actionBar;

	NavigationCallback(Context context, int defNavItem, ActionBar actionBar) {
		this.context = context;
		this.defNavItem = defNavItem;
		this.actionBar = actionBar;
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Setting up the list selects this screen's own item: nothing to open.
		if (itemPosition == defNavItem) return false;

		String[] classes = context.getResources().getStringArray(R.array.activity_classes);
		Intent intent = new Intent();
		// An entry "PlayerActivity" starts packageName + ".PlayerActivity", and that class must be
		// declared in the manifest.
		intent.setClassName(context.getPackageName(), context.getPackageName() + "." + classes[itemPosition]);
		context.startActivity(intent);
		// Reselecting defNavItem calls this listener again with that position, which the early
		// return ignores.
		ActivityNavigation.selectNavigationItem(actionBar, defNavItem);
		return true;
	}
}
