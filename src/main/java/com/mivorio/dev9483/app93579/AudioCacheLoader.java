/*
 * Runs off the main thread as an IntentService. It opens the named private file, parses the index
 * with AudioCacheMap's stream constructor, and sends one broadcast per request. The broadcast
 * carries the file name back so a receiver can match it against the load it started.
 */
package com.mivorio.dev9483.app93579;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the cache index from the private file FILENAME and answers
 * AudioCacheLoader.broadcast.LOADED (FILENAME, AUDIO_CACHE) or ERROR (FILENAME). A file not
 * written yet loads as an empty index.
 */
public class AudioCacheLoader extends IntentService {
	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String file = intent.getStringExtra("com.mivorio.dev9483.app93579.extra.FILENAME");
		Intent broadcastIntent = new Intent("com.mivorio.dev9483.app93579.AudioCacheLoader.broadcast.LOADED");
		AudioCacheMap cache;
		try {
			DataInputStream in = new DataInputStream(openFileInput(file));
			try {
				cache = new AudioCacheMap(in);
			} finally {
				// Closed in finally, so the file is released even when parsing fails.
				in.close();
			}
		} catch (FileNotFoundException e) {
			cache = new AudioCacheMap();
		} catch (IOException e) {
			e.printStackTrace();
			// On a read error the cache extra is null and the action becomes ERROR, so LOADED
			// always carries a map.
			cache = null;
			broadcastIntent.setAction("com.mivorio.dev9483.app93579.AudioCacheLoader.broadcast.ERROR");
		}
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev9483.app93579.extra.FILENAME", file);
		broadcastIntent.putExtra("com.mivorio.dev9483.app93579.extra.AUDIO_CACHE", cache);
		sendBroadcast(broadcastIntent);
	}
}
