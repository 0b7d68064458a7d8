package com.mivorio.dev9483.app93579;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareTargetModelTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");

	@Test
	public void aChoiceIsSavedAndComesFirstWhenReadBack() throws Exception {
		addShareTarget("a.mail");
		addShareTarget("b.chat");
		ShareTargetModel model = ShareTargetModel.getInstance(app, "share_test");
		model.setIntent(share);

		assertEquals("b.chat", model.chooseActivity(1).getComponent().getPackageName());
		assertEquals("b.chat", model.getDefaultActivity().activityInfo.packageName);

		// The history file is written in the background; a model reading a copy of it ranks alike
		File saved = new File(app.getFilesDir(), "share_test.xml");
		for (int i = 0; i < 100 && !(saved.exists()
				&& new String(Files.readAllBytes(saved.toPath())).contains("</historical-records>")); i++) {
			Thread.sleep(20);
		}
		Files.copy(saved.toPath(), new File(app.getFilesDir(), "share_copy.xml").toPath());
		ShareTargetModel copy = ShareTargetModel.getInstance(app, "share_copy");
		for (int i = 0; i < 100 && copy.historyRecords.isEmpty(); i++) {
			Thread.sleep(20);
		}
		copy.setIntent(share);
		assertEquals("b.chat", copy.getDefaultActivity().activityInfo.packageName);
	}

	private void addShareTarget(String packageName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Share";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(share, info);
	}
}
