package org.syroren.Gazimustafakemal;

/**
 * A metadata task that can be cancelled and whose completion callback can be replaced.
 */
public interface CancellableMediaMetadataTask extends CancellableTask, MediaMetadataTaskCompletedSetter {
}
