/*
 * Background service that writes the cache map handed over in the intent to a private file and
 * reports back with a broadcast limited to this app. It is the writing counterpart of
 * AudioCacheLoader: the same FILENAME extra names the file, and the reply carries it back so a
 * receiver can match replies to requests.
 */
package org.syroren.Gazimustafakemal;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map to FILENAME in the app's files and answers SAVED, or ERROR.
 */
public class AudioCacheSaver extends IntentService {
	public static final String BROADCAST_SAVED = "org.syroren.Gazimustafakemal.AudioCacheSaver.broadcast.SAVED";
	public static final String BROADCAST_ERROR = "org.syroren.Gazimustafakemal.AudioCacheSaver.broadcast.ERROR";

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String filename = intent.getStringExtra(AudioCacheService.FILENAME);
		// A missing map is saved as an empty one, so loading the file later gives an empty map
		// rather than the earlier contents.
		AudioCacheMap map = intent.getParcelableExtra(AudioCacheLoader.AUDIO_CACHE);
		Intent result = new Intent(BROADCAST_SAVED);
		try {
			// MODE_PRIVATE replaces any earlier file rather than appending to it.
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
					openFileOutput(filename, Context.MODE_PRIVATE)));
			try {
				(map != null ? map : new AudioCacheMap()).writeToData(out);
			} finally {
				out.close();
			}
		} catch (IOException | IllegalArgumentException e) {
			result.setAction(BROADCAST_ERROR);
		}
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.setPackage(getPackageName());
		result.putExtra(AudioCacheService.FILENAME, filename);
		sendBroadcast(result);
	}
}
