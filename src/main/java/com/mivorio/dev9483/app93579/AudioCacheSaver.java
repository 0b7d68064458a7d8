/*
 * An IntentService that writes the map it was sent into app-private storage through
 * AudioCacheMap.writeTo, replacing any earlier file. It sends one result broadcast per request
 * with the file name, so the receiver can match it.
 */
package com.mivorio.dev9483.app93579;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the cache index (AUDIO_CACHE) to the private file FILENAME and answers
 * AudioCacheSaver.broadcast.SAVED or ERROR with the FILENAME.
 */
public class AudioCacheSaver extends IntentService {
	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String file = intent.getStringExtra("com.mivorio.dev9483.app93579.extra.FILENAME");
		AudioCacheMap cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev9483.app93579.extra.AUDIO_CACHE");
		String result = "com.mivorio.dev9483.app93579.AudioCacheSaver.broadcast.SAVED";
		try {
			DataOutputStream out = new DataOutputStream(openFileOutput(file, MODE_PRIVATE));
			try {
				cache.writeTo(out);
			} finally {
				// Closed in finally; a failure while closing is caught below and also reported as
				// ERROR.
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			result = "com.mivorio.dev9483.app93579.AudioCacheSaver.broadcast.ERROR";
		}
		Intent broadcastIntent = new Intent(result);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev9483.app93579.extra.FILENAME", file);
		sendBroadcast(broadcastIntent);
	}
}
