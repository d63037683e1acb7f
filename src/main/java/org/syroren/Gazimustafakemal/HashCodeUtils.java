/*
 * Combines fields into one hash code: start from a seed, then feed each field and the previous
 * result back in, multiplying by 37 and adding the field's hash each time.
 */
package org.syroren.Gazimustafakemal;

/**
 * Builds hashCode() values one field at a time: each call folds a field into the seed.
 */
public final class HashCodeUtils {
	private static final int PRIME = 37;

	public static int hash(int seed, int value) {
		return PRIME * seed + value;
	}

	public static int hash(int seed, long value) {
		// A long is folded to an int by XORing its high and low 32-bit halves, so 1L << 32 adds 1
		// to the hash.
		return PRIME * seed + (int) (value ^ (value >>> 32));
	}

	/**
	 * A null object counts as 0.
	 */
	public static int hash(int seed, Object value) {
		return PRIME * seed + (value == null ? 0 : value.hashCode());
	}
}
