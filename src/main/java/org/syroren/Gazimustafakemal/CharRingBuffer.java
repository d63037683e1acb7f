/*
 * Fixed-size circular store for checking which chars went through last; once full, each add
 * overwrites the oldest char and moves mStart on by one.
 */
package org.syroren.Gazimustafakemal;

/**
 * Keeps the last capacity chars added, oldest first.
 */
public class CharRingBuffer {
	private final char[] mBuffer;
	private int mStart;
	private int mSize;

	public CharRingBuffer(int capacity) {
		mBuffer = new char[capacity];
	}

	public void add(char c) {
		if (mSize < mBuffer.length) {
			mBuffer[(mStart + mSize) % mBuffer.length] = c;
			mSize++;
		} else {
			mBuffer[mStart] = c;
			mStart = (mStart + 1) % mBuffer.length;
		}
	}

	public boolean endsWith(String suffix) {
		int n = suffix.length();
		if (n > mSize) {
			return false;
		}
		for (int i = 0; i < n; i++) {
			// Index of the i-th of the last n chars; for example capacity 4, mStart 2, mSize 4 and
			// n 2 read slots 0 and 1.
			if (mBuffer[(mStart + mSize - n + i) % mBuffer.length] != suffix.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(mSize);
		for (int i = 0; i < mSize; i++) {
			sb.append(mBuffer[(mStart + i) % mBuffer.length]);
		}
		return sb.toString();
	}
}
