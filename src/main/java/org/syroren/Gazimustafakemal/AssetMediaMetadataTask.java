/*
 * Reads the tags of one asset's media on a background thread and hands them to a listener on the
 * UI thread. doInBackground fills a MediaMetadata from the retriever, or returns an empty item
 * when the descriptor is null or extraction throws. onPostExecute delivers the result only if the
 * task was not cancelled, and onCancelled drops the listener.
 */
package org.syroren.Gazimustafakemal;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public class AssetMediaMetadataTask extends
		AsyncTask<AssetFileDescriptor, Void, MediaMetadata> implements
		CancellableMediaMetadataTask {
	@SuppressWarnings("unused")
	private static final String TAG = "AssetMediaMetadataTask";
	private MediaMetadataTaskCompletedListener onCompletedListener;

	public AssetMediaMetadataTask(MediaMetadataTaskCompletedListener listener) {
		onCompletedListener = listener;
	}

	@Override
	protected MediaMetadata doInBackground(AssetFileDescriptor... descriptors) {

		MediaMetadataRetriever mmr = new MediaMetadataRetriever();

		if (descriptors[0] != null) {

			try {

				AssetFileDescriptor afd = descriptors[0];
				// The offset and length limit reading to this asset's slice of the file the
				// descriptor points into.
				mmr.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());

				// Artist falls back to the album artist tag when the artist tag is absent; any
				// other missing tag is passed on as null.
				return new MediaMetadata.Builder()
						.setTitle(
								mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
						.setArtist(
								(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null) ? mmr
										.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
										: mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
						.setAlbum(
								mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
						.setYear(
								mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
						.setDuration(
								mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
						.setGenre(
								mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
						.build();

			} catch (IllegalArgumentException e) {

				e.printStackTrace();

			} catch (RuntimeException e) {

				e.printStackTrace();

			} finally {

				try {
					// Runs on every path, including the successful return, so the retriever is
					// always released.
					mmr.release();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		}

		// Reached when the descriptor is null or extraction threw.
		return MediaMetadata.emptyItem();
	}

	@Override
	protected void onCancelled() {
		// When cancelled, immediately detach from the listener.
		onCompletedListener = null;
	}

	@Override
	protected void onPostExecute(MediaMetadata result) {
		if (!isCancelled()) {
			if (onCompletedListener != null) {
				onCompletedListener.onCompleted(result);
			}
		}
	}

	/**
	 * A listener set after cancellation is still never called, because onPostExecute checks
	 * isCancelled first.
	 */
	@Override
	public void setOnCompletedListener(MediaMetadataTaskCompletedListener listener) {
		onCompletedListener = listener;
	}
}
