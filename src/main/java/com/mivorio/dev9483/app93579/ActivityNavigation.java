/*
 * Maps the running activity to a position in two string-array resources and uses that position in
 * the action bar. One array holds class names relative to the package and the other holds titles,
 * read at the same index. setupNavigationSpinner fills a drop-down from the titles and passes
 * selection to NavigationCallback. handleOptionsItem serves the about item and the home item,
 * which opens the launcher activity named in a string resource. The action bar helpers do nothing
 * when the bar is null.
 */
package com.mivorio.dev9483.app93579;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import junit.framework.Assert;

final class ActivityNavigation {
	static int getActivityIndex(Context context) {
		String[] classes = context.getResources().getStringArray(R.array.activity_classes);
		
		// Each entry is prefixed with the package name before comparing, so the entry Radio145
		// matches only when the running class is the package plus ".Radio145"; no match gives -1.
		String cls = context.getClass().getName();
		String packageName = context.getPackageName() + ".";
		for (int i = 0, len = classes.length; i < len; i++) {
			if (cls.equals(packageName + classes[i])) return i;
		}
		
		return -1;
	}
	
	static String getActivityTitle(Context context, int index) {
		String[] titles = context.getResources().getStringArray(R.array.activity_titles);
		
		// An out-of-range index, including the -1 from getActivityIndex, gives an empty title
		// instead of an exception.
		if (titles == null || index < 0 || index >= titles.length) return "";
		else return titles[index];
	}
	
	/*
	 * Returns the fully qualified class name of the activity matching the given
	 * item, or an empty string if there is none
	 */
	static String getActivityClass(Context context, String item) {
		String[] classes = context.getResources().getStringArray(R.array.activity_classes);
		String packageName = context.getPackageName() + ".";
		
		String cls = "";
		// Matching ignores case, but the returned name keeps the resource's spelling. The loop
		// never breaks, so with duplicate entries the last match wins.
		for (int i = 0, len = classes.length; i < len; i++) {
			if (item.equalsIgnoreCase(classes[i])) {
				cls = packageName + classes[i];
			}
		}
		
		return cls;
	}
	
	static void selectNavigationItem(ActionBar actionBar, int index) {
		if (actionBar != null) {
			actionBar.setSelectedNavigationItem(index);
		}
	}
	
	static void setBarTitle(ActionBar actionBar, String title) {
		if (actionBar != null) {
			actionBar.setTitle(title);
		}
	}
	
	static void configureHomeButton(ActionBar actionBar, boolean isShowTitle) {
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			
			actionBar.setDisplayShowCustomEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(false);
			
			actionBar.setDisplayShowTitleEnabled(isShowTitle);
		}
	}
	
	static boolean handleOptionsItem(Activity activity, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.about:
			activity.showDialog(0);
			return true;
		case android.R.id.home:
			// Home reports false when there is no launcher intent, so the event is left for other
			// handlers.
			Intent intent = getLauncherIntent(activity);
			if (intent != null) {
				activity.startActivity(intent);
				return true;
			}
			return false;
		default:
			return false;
		}
	}
	
	private static Intent getLauncherIntent(Context context) {
		String packageName = context.getPackageName();
		String className = context.getClass().getName();
		String launcherClassname = context.getResources().getString(R.string.activity_launcher_name);
		
		Intent intent = null;
		// An empty resource string means no launcher is configured, and null is returned.
		if (!launcherClassname.equals("")) {
			launcherClassname = packageName + "." + launcherClassname;
			try {
				final Class<Activity> superClass = Activity.class;
				Class<?> launcherClass = Class.forName(launcherClassname);
				// An intent is built only if the named class is an Activity other than the current
				// one, so pressing home on the launcher itself does nothing.
				if (superClass.isAssignableFrom(launcherClass) && !className.equals(launcherClass.getName())) {
					intent = new Intent(context, launcherClass);
					// CLEAR_TOP reuses an existing launcher instance in the task and finishes the
					// activities above it.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		return intent;
	}
	
	static void setupNavigationSpinner(ActionBar actionBar, int defNavItem) {
		// The assertion runs before the null check, so a negative default fails even without an
		// action bar.
		Assert.assertTrue(defNavItem >= 0);
		if (actionBar == null) return;
		
		// The themed context makes the drop-down rows match the bar's theme.
		Context context = actionBar.getThemedContext();
		ArrayAdapter<CharSequence> nav = ArrayAdapter.createFromResource(context,
				R.array.activity_titles, R.layout.sherlock_spinner_dropdown_item);
		nav.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
		actionBar.setNavigationMode(
					com.actionbarsherlock.app.ActionBar.NAVIGATION_MODE_LIST
				);
		actionBar.setListNavigationCallbacks(nav, new NavigationCallback(context, defNavItem, actionBar));
	}
}
