/*
 * Checks that ActivityNavigation resolves section titles, indexes and class names from the
 * resources.
 */
package com.mivorio.dev9483.app93579;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityNavigationTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void sectionsResolveFromTheResources() {
		assertEquals("Radio 144", ActivityNavigation.getActivityTitle(context, 0));
		// Index -1 gives an empty title rather than an exception.
		assertEquals("", ActivityNavigation.getActivityTitle(context, -1));
		// The application context is not one of the sections, so its index comes back as -1.
		assertEquals(-1, ActivityNavigation.getActivityIndex(context));
		assertEquals("com.mivorio.dev9483.app93579.About6914",
				ActivityNavigation.getActivityClass(context, "about6914"));
	}
}
