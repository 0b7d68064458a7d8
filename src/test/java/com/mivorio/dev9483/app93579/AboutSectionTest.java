/*
 * Robolectric checks of the About6914 screen's navigation drop-down and its link button.
 */
package com.mivorio.dev9483.app93579;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutSectionTest {
	/**
	 * JUnit makes a new instance per test, so each test gets its own resumed screen from setup().
	 */
	private final About6914 about = Robolectric.buildActivity(About6914.class).setup().get();

	@Test
	public void choosingASectionInTheDropDownStartsIt() {
		about.getSupportActionBar().setSelectedNavigationItem(1);
		// Idles the main looper so work queued by the selection runs before the started intent is
		// read.
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(about).getNextStartedActivity();
		assertEquals("com.mivorio.dev9483.app93579.Radio145", started.getComponent().getClassName());
		// After the section starts, the drop-down is back on 6 instead of staying on 1.
		assertEquals(6, about.getSupportActionBar().getSelectedNavigationIndex());
	}

	@Test
	public void theLinkOpensItsUrl() {
		about.findViewById(R.id.about_link).performClick();

		Intent started = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		// The link's intent carries the about_url resource as its data, parsed the same way.
		assertEquals(Uri.parse(about.getString(R.string.about_url)), started.getData());
	}
}
