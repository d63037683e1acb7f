/*
 * Implementers get no focus value, only these two calls; whether ducking is allowed is the one
 * detail passed.
 */
package org.syroren.Gazimustafakemal;

/**
 * Told by AudioFocusHelper when audio focus is gained or lost.
 */
public interface AudioFocusable {
	void onGainedAudioFocus();

	/**
	 * @param canDuck true when playback may go on at a lower volume
	 */
	void onLostAudioFocus(boolean canDuck);
}
