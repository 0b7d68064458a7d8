/*
 * Makes AdManager's calls in the order a screen makes them and checks that no ad view is ever
 * added.
 */
package com.mivorio.dev9483.app93579;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
	@Test
	public void theLifecycleCallsRunAndShowNoAd() {
		// Only created here; start and resume come later, so the first checks see a created
		// activity.
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
		Activity activity = controller.get();
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);

		// As a radio screen calls them from onCreate to onStop, then on Back
		assertFalse(AdManager.isAdReady(activity));
		assertFalse(AdManager.hasPendingAd());
		controller.start().resume();
		AdManager.onActivityResumedAds(activity);
		assertFalse(AdManager.showAdIn(activity, content));
		controller.pause();
		AdManager.clearPendingAd();
		AdManager.resetAdNetworks();
		controller.stop();
		AdManager.initAdNetworks();
		AdManager.onBackPressedAds(activity);

		// No child in the content view after every call means nothing was attached.
		assertEquals(0, content.getChildCount());
	}
}
