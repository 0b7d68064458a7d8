/*
 * Drives AudioCacheService and SetRingtoneService with the intents the screens send, using Host to
 * run the station and deliver started services. The tests cover a download and its deletion, the
 * error broadcast for a missing file, each radio section's cache index surviving a restart, and
 * setting a ringtone through a provider registered under the media authority. setUp starts the
 * station and tearDown resets Host, so no state carries from one test to the next.
 */
package com.mivorio.dev9483.app93579;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
	/**
	 * Action, extra and broadcast names are all this prefix plus a suffix.
	 */
	private static final String PREFIX = "com.mivorio.dev9483.app93579.";
	private static final String URI = "http://localhost:8093/cache/click.wav";
	private ActivityController<? extends ListActivity> screen;

	@Before
	public void setUp() throws Exception {
		// Marked as mounted so the public ringtones folder and the cache files can be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Host.startStation();
	}

	@After
	public void tearDown() {
		// Matches the startStation in setUp; open and the index test also call both within a test.
		Host.reset();
	}

	/** Sends an AudioCache action as the screens do and runs what it starts. */
	private AudioCacheService send(String action, String uri) throws Exception {
		// Sets the class as well as the action, so startService reaches AudioCacheService
		// directly.
		Intent intent = new Intent(PREFIX + "AudioCache.action." + action).setClass(Host.app(), AudioCacheService.class);
		intent.putExtra(PREFIX + "extra.FROM_URI", uri);
		Host.app().startService(intent);
		// Hands the queued start to the service, so the action has run by the time send returns.
		Host.deliverStartedServices();
		return Host.service(intent);
	}

	@Test
	public void downloadEndsDownloadedWithTheFileOnDisk() throws Exception {
		AudioCacheService service = send("DOWNLOAD", URI);

		// Already DOWNLOADED and locked after one send, so the download completes inside
		// deliverStartedServices.
		assertEquals(CacheSource.DOWNLOADED, service.getState(URI));
		assertTrue(service.getItem(URI).isLocked());
		// Equal length with the served file shows the whole body was written.
		assertEquals(new File("stubs/station/files/cache/click.wav").length(), new File(service.getPath(URI)).length());
	}

	@Test
	public void deleteRemovesTheCachedFile() throws Exception {
		File file = new File(send("DOWNLOAD", URI).getPath(URI));
		// AsyncTasks now run inline, so the delete finishes before the DELETE send returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		AudioCacheService service = send("DELETE", URI);

		assertFalse(file.exists());
		// A deleted item goes back to READY and unlocked, not to ERROR.
		assertEquals(CacheSource.READY, service.getState(URI));
		assertFalse(service.getItem(URI).isLocked());
	}

	/** Opens a radio section as the launcher does, with the services it binds; returns the audio service. */
	private AudioService open(Class<? extends ListActivity> section) throws Exception {
		Host.startStation();
		AudioService audio = Host.audioService(1000);
		// setup() takes the screen through create, start and resume; settle then lets the bindings
		// it started complete.
		screen = Robolectric.buildActivity(section).setup();
		Host.settle();
		return audio;
	}

	/** Each section binds the cache with its own index: its download outlives a restart of the services and the screen. */
	@Test
	public void cacheIndexIsSavedOnDestroyAndLoadedBack() throws Exception {
		Intent bind = new Intent(Host.app(), AudioCacheService.class).setAction(PREFIX + "AudioCache.action.START");
		// Each pair is a section class and a playlist row; the row picks the track that section
		// downloads, e.g. row 0 for Radio146.
		Object[][] sections = { { Radio144.class, 1 }, { Radio145.class, 1 }, { Radio146.class, 0 }, { Radio147.class, 1 },
				{ Radio164.class, 0 }, { Radio423.class, 1 } };
		for (Object[] section : sections) {
			@SuppressWarnings("unchecked")
			Class<? extends ListActivity> type = (Class<? extends ListActivity>) section[0];
			int row = (Integer) section[1];
			String uri = open(type).getPlaylist().getItem(row).getUri();
			// The index file is named after the screen class, e.g. Radio144 gives
			// Radio144_cache.dat.
			assertEquals(type.getSimpleName() + "_cache.dat", Host.<AudioCacheService>service(bind).pendingSaveFile);
			send("DOWNLOAD", uri);
			// Destroys the screen and resets Host, then delivers only the started services, so the
			// reopened screen has to load the index from its file.
			screen.pause().stop().destroy();
			Host.reset();
			Host.deliverStartedServices();

			AudioService audio = open(type);
			AudioCacheService service = Host.service(bind);
			// The reopened cache still reports the download, so its index was read back from the
			// file.
			assertEquals(CacheSource.DOWNLOADED, service.getState(uri));
			screen.get().getListView().performItemClick(null, row, row);
			Host.settle();
			// Clicking the same row plays the cache path, not the remote URI.
			assertEquals(service.getPath(uri), audio.player.dataSource);
			screen.pause().stop().destroy();
			// Reset before the next section, so each round starts from fresh services.
			Host.reset();
		}
	}

	@Test
	public void missingFileEndsInErrorWithTheUri() throws Exception {
		String missing = "http://localhost:8093/cache/missing.wav";
		AudioCacheService service = send("DOWNLOAD", missing);

		// A missing file ends in ERROR and leaves nothing at its cache path.
		assertEquals(CacheSource.ERROR, service.getState(missing));
		assertFalse(new File(service.getCacheFilePath(missing)).exists());
		List<Intent> sent = shadowOf(Host.app()).getBroadcastIntents();
		// The last broadcast is the error, with the URI as FILE and the server's 404 in the
		// message.
		Intent error = sent.get(sent.size() - 1);
		assertEquals(PREFIX + "AudioCache.broadcast.ERROR", error.getAction());
		assertEquals(missing, error.getStringExtra(PREFIX + "extra.FILE"));
		assertTrue(error.getStringExtra(PREFIX + "extra.ERROR_MESSAGE").contains("404"));
	}

	@Test
	public void setRingtoneCopiesRegistersAndSetsTheDefault() throws Exception {
		AudioItemBuilder builder = new AudioItemBuilder();
		builder.id = "click";
		builder.uri = URI;
		builder.title = "Click";
		builder.sourceType = SourceType.URI;
		// Registers LegacyMediaStore under the media authority, so the service's insert into
		// EXTERNAL_CONTENT_URI reaches it.
		Robolectric.setupContentProvider(LegacyMediaStore.class, "media");
		Intent intent = new Intent(Host.app(), SetRingtoneService.class);
		intent.putExtra(PREFIX + "SetRingtoneService.AUDIO_ITEM", builder.build());
		// The folder is used only for ASSET items; this one is a URI, so the service copies from
		// the cache or downloads.
		intent.putExtra(PREFIX + "SetRingtoneService.AUDIO_FOLDER", "radio144");
		intent.putExtra(PREFIX + "SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		Host.app().startService(intent);
		Host.deliverStartedServices();

		// The copy takes the URI's last segment, click.wav, as its name in the public ringtones
		// folder.
		File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "click.wav");
		assertTrue(copy.exists());
		assertEquals(copy.getAbsolutePath(), LegacyMediaStore.inserted.getAsString("_data"));
		assertTrue(LegacyMediaStore.inserted.getAsBoolean("is_ringtone"));
		// The default ringtone is the URI the provider returned: the insert URI with id 1
		// appended.
		assertEquals(Uri.parse("content://media/external/audio/media/1"),
				RingtoneManager.getActualDefaultRingtoneUri(Host.app(), RingtoneManager.TYPE_RINGTONE));
		List<Intent> sent = shadowOf(Host.app()).getBroadcastIntents();
		// RINGTONE_SET, not ERROR, is the last broadcast.
		assertEquals(PREFIX + "SetRingtoneService.RINGTONE_SET", sent.get(sent.size() - 1).getAction());
	}

	/** The media store as this target-19 app sees it (files named by their _data path). */
	public static final class LegacyMediaStore extends ContentProvider {
		/**
		 * Values of the last insert, static so the test can read them after the service has
		 * finished.
		 */
		static ContentValues inserted;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			inserted = values;
			// Always id 1, so every insert returns the same URI.
			return ContentUris.withAppendedId(uri, 1);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Query, type, delete and update do nothing and return null or 0; the ringtone path
			// only inserts.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
