/*
 * Takes the path as the first execute argument and reports true when the file was deleted or was
 * already absent, so deleting a missing file counts as success; the listener runs on the main
 * thread.
 */
package org.syroren.Gazimustafakemal;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a file off the main thread and tells the listener whether it is gone.
 */
public class DeleteFileTask extends AsyncTask<String, Void, Boolean> {
	private final OnCompletedListener mListener;

	public interface OnCompletedListener {
		void onCompleted(boolean deleted);
	}

	public DeleteFileTask(OnCompletedListener listener) {
		mListener = listener;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		File file = new File(paths[0]);
		return file.delete() || !file.exists();
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		if (mListener != null) {
			mListener.onCompleted(deleted);
		}
	}
}
