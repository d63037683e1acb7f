/*
 * Background service that rebuilds the cache map from the file AudioCacheSaver writes and
 * broadcasts the outcome. The reply always carries the FILENAME it was asked for, so a receiver
 * can tell which request it answers, and setPackage limits both replies to this app.
 */
package org.syroren.Gazimustafakemal;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the cache map saved under FILENAME in the app's files and answers with a LOADED broadcast
 * carrying it as AUDIO_CACHE; a file not saved yet (a first run) gives an empty map. A file that
 * can't be read answers ERROR.
 */
public class AudioCacheLoader extends IntentService {
	public static final String BROADCAST_LOADED = "org.syroren.Gazimustafakemal.AudioCacheLoader.broadcast.LOADED";
	public static final String BROADCAST_ERROR = "org.syroren.Gazimustafakemal.AudioCacheLoader.broadcast.ERROR";
	public static final String AUDIO_CACHE = "org.syroren.Gazimustafakemal.extra.AUDIO_CACHE";

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String filename = intent.getStringExtra(AudioCacheService.FILENAME);
		Intent result = new Intent(BROADCAST_LOADED);
		try {
			AudioCacheMap map;
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(filename)));
				try {
					map = AudioCacheMap.readFromData(in);
				} finally {
					in.close();
				}
			} catch (FileNotFoundException e) {
				// Only a missing file counts as empty; a read error falls to the outer catch
				// instead.
				map = new AudioCacheMap();
			}
			result.putExtra(AUDIO_CACHE, map);
		} catch (IOException | IllegalArgumentException e) {
			result.setAction(BROADCAST_ERROR);
		}
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.setPackage(getPackageName());
		result.putExtra(AudioCacheService.FILENAME, filename);
		sendBroadcast(result);
	}
}
