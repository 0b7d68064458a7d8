/*
 * The order matters. The station and audio service come first, and the screen is built from
 * whatever class the launch intent names. Only after Host.settle and an idle main looper is the
 * decor view drawn, so the picture and the printed track count show the loaded list.
 */
package com.mivorio.dev9483.app93579;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program: the launcher section under Robolectric, with the host's part done through
 * Host (the station stand-in, the services run and bound), and saves the screen to target/start.png.
 * Run with: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
	@Test
	public void start() throws Exception {
		try {
			Host.startStation();
		} catch (BindException e) {
			// The station started by hand (README) is already running.
		}
		Host.audioService(60000);
		Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
		// The launcher class is resolved by name at run time, so this follows whichever activity
		// the manifest marks as launcher. asSubclass throws if that class is not an Activity.
		Activity launcher = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		Host.settle();
		shadowOf(Looper.getMainLooper()).idle();

		View screen = launcher.getWindow().getDecorView();
		// Drawing relies on the NATIVE graphics mode set on the class. A zero width or height from
		// the decor view would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Started " + launcher.getClass().getSimpleName() + " with "
				+ ((android.app.ListActivity) launcher).getListAdapter().getCount() + " tracks: target/start.png");
		Host.reset();
	}
}
