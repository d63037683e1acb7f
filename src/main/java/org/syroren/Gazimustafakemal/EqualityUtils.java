/*
 * Compares two values that may be null, for equals methods such as AudioItem's.
 */
package org.syroren.Gazimustafakemal;

/**
 * Null-safe equality for equals() implementations.
 */
public final class EqualityUtils {

	/**
	 * True when both are null or a.equals(b).
	 */
	public static boolean areEqual(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
