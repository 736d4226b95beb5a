package com.rallemex.buffer;

/**
 * Sequential reader over a buffer. Indices are absolute; reads stop at the reader's end.
 */
public interface IBufferReader {
    /**
     * @return null if length is 0 or the range runs past the end
     */
    String get(int start, int length);

    /**
     * @return the char at index, or -1 past the end
     */
    int get(int index);

    int getOffset();

    /**
     * @return the next char without consuming it, or -1 at the end
     */
    int peek();

    /**
     * @return the next char, or -1 at the end
     */
    int read();

    /**
     * Consumes c if it is the next char.
     */
    boolean skip(char c);

    /**
     * Consumes the chars of c if they come next.
     */
    boolean skip(char[] c);

    /**
     * Steps back one char.
     */
    void unread();
}
