/*
 * Lets a caller swap in the listener that a running task reports to.
 */
package org.syroren.Gazimustafakemal;

public interface MediaMetadataTaskCompletedSetter {
	void setOnCompletedListener(MediaMetadataTaskCompletedListener onCompletedListener);
}
