/*
 * Rewrites entity text one '&' at a time: read() collects the name that follows, builds its
 * replacement in mPending, then serves chars from mPending until it is used up before reading on.
 * The bulk read and skip both go through read(), so every path sees the same rewriting.
 */
package org.syroren.Gazimustafakemal;

import org.jsoup.nodes.Entities;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Passes text through, turning the entities that only HTML knows (such as &amp;nbsp;) into numeric
 * references that any XML parser reads, and a lone '&amp;' into "&amp;amp;". XML's own entities and
 * numeric references stay as they are.
 */
public class EntityFixingReader extends FilterReader {
	private static final int MAX_ENTITY_LENGTH = 32;
	private final StringBuilder mPending = new StringBuilder();
	private int mPendingPos;

	public EntityFixingReader(Reader in) {
		super(in);
	}

	@Override
	public int read() throws IOException {
		if (mPendingPos < mPending.length()) {
			return mPending.charAt(mPendingPos++);
		}
		mPending.setLength(0);
		mPendingPos = 0;
		int c = in.read();
		if (c != '&') {
			return c;
		}
		StringBuilder name = new StringBuilder();
		int next = in.read();
		// The name stops at ';', at end of input, at a char that is not a letter, digit or '#', or
		// after 32 chars, which bounds how far a stray '&' can look ahead.
		while (next != -1 && next != ';' && name.length() < MAX_ENTITY_LENGTH
				&& (Character.isLetterOrDigit(next) || next == '#')) {
			name.append((char) next);
			next = in.read();
		}
		String n = name.toString();
		if (next == ';' && n.length() > 0 && (n.charAt(0) == '#' || isXmlEntity(n))) {
			mPending.append('&').append(n).append(';');
		} else if (next == ';' && Entities.isNamedEntity(n)) {
			String value = Entities.getByName(n);
			// Each code point of the entity's value becomes one numeric reference, so "&nbsp;"
			// becomes "&#160;" and a multi-char entity gives several.
			for (int i = 0; i < value.length(); i = value.offsetByCodePoints(i, 1)) {
				mPending.append("&#").append(value.codePointAt(i)).append(';');
			}
		} else {
			// Anything else keeps its text after an escaped '&': "a & b" becomes "a &amp; b", and
			// the char that ended the name is put back so it is not lost.
			mPending.append("&amp;").append(n);
			if (next != -1) {
				mPending.append((char) next);
			}
		}
		return mPending.charAt(mPendingPos++);
	}

	private static boolean isXmlEntity(String name) {
		return "amp".equals(name) || "lt".equals(name) || "gt".equals(name) || "quot".equals(name)
				|| "apos".equals(name);
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		int count = 0;
		while (count < len) {
			int c = read();
			if (c == -1) {
				return count == 0 ? -1 : count;
			}
			cbuf[off + count++] = (char) c;
			// Returns early once the rewrite is drained and the source has nothing ready, so a
			// blocking source is not read past what is available.
			if (mPendingPos >= mPending.length() && !in.ready()) {
				break;
			}
		}
		return count;
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = 0;
		while (skipped < n && read() != -1) {
			skipped++;
		}
		return skipped;
	}

	@Override
	public boolean markSupported() {
		return false;
	}
}
