/*
 * Moves a cursor over a char array from a start offset up to an exclusive end index. It supports
 * peek, read, unread and literal matching, while the get methods index absolute positions up to
 * that end.
 */
package com.rallemex.buffer;

import com.rallemex.util.Debug;

public class CharBufferReader implements IBufferReader {
	private int fOffset;
	private int fLength;
	private char[] fSource;

	/**
	 * The end is the array end whatever the starting offset.
	 */
	public CharBufferReader(char[] source, int offset) {
		fSource = source;
		fOffset = offset;
		fLength = source.length;
	}

	/**
	 * Constructor for create a reader
	 */
	public CharBufferReader(char[] source, int start, int length) {
		fSource = source;
		fOffset = start;
		// fLength is an absolute end index, not a count: start 5 with length 10 reads positions 5
		// to 14.
		fLength = start + length;

		Debug.assertTrue(fLength <= source.length);
	}

	/**
	 * @return null if length is 0 or the range exceeds the readable end
	 */
	public String get(int start, int length) {
		// start is absolute and is checked only against the end index; a zero length returns null,
		// not an empty string.
		if (length == 0 || start + length > fLength) {
			return null;
		}
		
		return new String(fSource, start, length);
	}

	/**
	 * Returns -1 at or past the end; a negative index is not checked.
	 */
	public int get(int index) {
		if (index < fLength) {
			return fSource[index];
		}
		return -1;
	}

	public int getOffset() {
		return fOffset;
	}

	public int peek() {
		if (fOffset >= fLength) {
			return -1;
		}

		return fSource[fOffset];
	}

	public int read() {
		if (fOffset >= fLength) {
			return -1;
		}

		return fSource[fOffset++];
	}

	public boolean skip(char c) {
		if (fOffset >= fLength) {
			return false;
		}

		if (fSource[fOffset] == c) {
			++fOffset;
			return true;
		}

		return false;
	}

	/**
	 * Advances only on a full match. For example, at offset 3 in "xxxab", skipping "ab" moves the
	 * offset to 5, while "ac" leaves it at 3.
	 */
	public boolean skip(char[] c) {
		if (fLength - fOffset < c.length) {
			return false;
		}

		int off = fOffset;
		for (int i = 0; i < c.length; ++i) {
			if (fSource[off++] != c[i]) {
				return false;
			}
		}

		fOffset += c.length;
		return true;
	}

	/**
	 * Steps back with no bounds check, so it must follow a successful read or skip.
	 */
	public void unread() {
		--fOffset;
	}
}
