/*
 * Clamps a float into min..max; when min is above max, min is returned.
 */
package org.syroren.Gazimustafakemal;

/**
 * Small float helpers for drawing.
 */
public final class MathUtil {

	/**
	 * value limited to the range min..max.
	 */
	public static float constrain(float min, float max, float value) {
		return Math.max(min, Math.min(max, value));
	}
}
