/*
 * Loads tag metadata for one media path on a background thread and hands the result to a listener
 * on the UI thread. doInBackground fills a MediaMetadata.Builder from a MediaMetadataRetriever. It
 * returns MediaMetadata.emptyItem() when the path is missing or reading fails. Cancelling or
 * replacing the listener decides who, if anyone, receives the result in onPostExecute.
 */
package org.syroren.Gazimustafakemal;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;

import java.io.IOException;
import java.util.HashMap;

public class MediaMetadataTask extends AsyncTask<String, Void, MediaMetadata> implements
		CancellableMediaMetadataTask {

	private static final String TAG = "MediaMetadataTask";
	
	private MediaMetadataTaskCompletedListener onCompletedListener;
	
	public MediaMetadataTask(MediaMetadataTaskCompletedListener onCompletedListener) {
		this.onCompletedListener = onCompletedListener;
	}
	
	@Override
	protected MediaMetadata doInBackground(String... path) {
		// Only the first argument is read; a null or zero-length path skips the retriever
		// entirely.
		if (path[0] == null || path[0].length() <= 0)
			return MediaMetadata.emptyItem();
		
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		
        try {
    		// From Ice Cream Sandwich on, the overload taking a header map is used, here with an
    		// empty map.
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
    			retriever.setDataSource(path[0], new HashMap<String, String>());
    		else
    			retriever.setDataSource(path[0]);
    		
    		return (new MediaMetadata.Builder())
    		    .setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
    		    .setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null
    		    	? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
    		    	: retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
    		    .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
    		    .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
    		    .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
    		    .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
    		
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		} finally {
			// The retriever is released in finally, so its resources are freed after both the
			// build and the exception paths.
			try {
				retriever.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Reached only after an exception, since a successful build returns from inside the try.
		return MediaMetadata.emptyItem();
	}
	
	@Override
	protected void onCancelled() {
		// Dropping the listener means a cancelled task can never report back.
		onCompletedListener = null;
	}
	
	@Override
	protected void onPostExecute(MediaMetadata result) {
		if (isCancelled()) return;
		
		if (onCompletedListener != null)
			onCompletedListener.onCompleted(result);
	}
	
	@Override
	public void setOnCompletedListener(MediaMetadataTaskCompletedListener onCompletedListener) {
		this.onCompletedListener = onCompletedListener;
	}
	
}
