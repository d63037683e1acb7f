/*
 * Only a holder for the SlideDirection enum used when banners are inserted.
 */
package org.syroren.Gazimustafakemal;

/**
 * Shared ad types.
 */
public class AdHelper {

	/**
	 * The direction from which an inserted banner slides in.
	 */
	public enum SlideDirection {
		NONE,
		UP,
		DOWN,
	}
}
