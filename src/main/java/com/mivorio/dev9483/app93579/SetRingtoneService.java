/*
 * Sets one track as a system sound on the IntentService worker thread. onHandleIntent picks the
 * label, public folder and media-store column from the type, copies or downloads the track into
 * that folder, inserts a row and makes its URI the default. Any IOException along the way switches
 * the broadcast to ERROR and the message to the error text. The toast is then posted to the
 * handler made in onCreate, and the broadcast always goes out.
 */
package com.mivorio.dev9483.app93579;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.Collections;

/**
 * Makes a track the default ringtone, notification or alarm sound (RINGTONE_TYPE): copies it (the
 * asset AUDIO_FOLDER/uri, the cached file, or the remote uri) to the public folder of that type,
 * registers it with the media store, sets it as the default, toasts, and broadcasts
 * SetRingtoneService.RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {
	Toast toast;
	private Handler handler;

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Made in onCreate, which runs on the main thread, so posts run there and not on the
		// worker thread.
		handler = new Handler();
		toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = (AudioItem) intent.getParcelableExtra("com.mivorio.dev9483.app93579.SetRingtoneService.AUDIO_ITEM");
		String folder = intent.getStringExtra("com.mivorio.dev9483.app93579.SetRingtoneService.AUDIO_FOLDER");
		// A type other than notification or alarm keeps the ringtone label, folder and column set
		// just below.
		int type = intent.getIntExtra("com.mivorio.dev9483.app93579.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		String typeName = getString(R.string.ringtone);
		String directory = Environment.DIRECTORY_RINGTONES;
		String column = MediaStore.Audio.AudioColumns.IS_RINGTONE;
		if (type == RingtoneManager.TYPE_NOTIFICATION) {
			typeName = getString(R.string.notification_sound);
			directory = Environment.DIRECTORY_NOTIFICATIONS;
			column = MediaStore.Audio.AudioColumns.IS_NOTIFICATION;
		} else if (type == RingtoneManager.TYPE_ALARM) {
			typeName = getString(R.string.alarm_sound);
			directory = Environment.DIRECTORY_ALARMS;
			column = MediaStore.Audio.AudioColumns.IS_ALARM;
		}
		Intent broadcastIntent = new Intent("com.mivorio.dev9483.app93579.SetRingtoneService.RINGTONE_SET");
		String message = getString(R.string.ringtone_set, item.getTitle(), typeName);
		try {
			File dir = Environment.getExternalStoragePublicDirectory(directory);
			// The return value is not checked, so a folder that cannot be made only shows when the
			// file is written.
			dir.mkdirs();
			// The file takes the last path segment of the item's URI as its name; a URI ending in
			// click.wav gives click.wav in the chosen folder.
			File file = new File(dir, Uri.parse(item.getUri()).getLastPathSegment());
			File cached = new File(new AudioCacheMap().getCacheFilePath(item.getUri()));
			// Sources in order: the asset under folder, then an existing cache file, then a
			// download of the URI.
			if (item.isAsset()) {
				copy(getAssets().open(folder + "/" + item.getUri()), file);
			} else if (cached.exists()) {
				copy(new FileInputStream(cached), file);
			} else {
				HttpDownloader.download(item.getUri(), file, "audio/*", Collections.singleton("text/html"), null);
			}
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
			// Guessed from the file name's extension, and null when the extension is not known.
			values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(file.getName()));
			values.put(MediaStore.Audio.AudioColumns.ARTIST, item.getArtist());
			values.put(column, true);
			Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			// A refused insert is handled like a failed copy, so the ERROR broadcast and the error
			// message follow.
			if (uri == null) {
				throw new IOException("Media store refused " + file);
			}
			RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
		} catch (IOException e) {
			e.printStackTrace();
			broadcastIntent.setAction("com.mivorio.dev9483.app93579.SetRingtoneService.ERROR");
			message = getString(R.string.ringtone_error, item.getTitle(), typeName);
		}
		handler.post(new RingtoneToastRunnable(this, message));
		// With this category set, only receivers whose filter lists CATEGORY_DEFAULT get the
		// broadcast.
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(broadcastIntent);
	}

	/**
	 * Closes both streams, the output first, whether the copy finishes or throws.
	 */
	private static void copy(InputStream in, File to) throws IOException {
		OutputStream out = new FileOutputStream(to);
		try {
			byte[] buffer = new byte[65536];
			// read returns -1 at the end of the stream; a short read writes only its n bytes.
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
			in.close();
		}
	}
}
