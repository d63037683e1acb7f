/*
 * A callback that receives the metadata produced by a finished task.
 */
package org.syroren.Gazimustafakemal;

public interface MediaMetadataTaskCompletedListener {
	public void onCompleted(MediaMetadata result);
}
