package com.rallemex.buffer;

import org.eclipse.core.runtime.IPath;

/**
 * Read-only characters of a path, handed out by BufferManager. Offsets are absolute.
 */
public interface IBuffer {
    /**
     * Empties the buffer and tells the listeners with bufferClosed.
     */
    void close();

    int getLength();

    char[] get();

    char get(int offset);

    String get(int offset, int length);

    IPath getPath();

    IBufferReader createReader();

    /**
     * A reader over offset to offset + length, which is its exclusive end.
     */
    IBufferReader createReader(int offset, int length);

    void addBufferListener(IBufferListener listener);

    void removeBufferListener(IBufferListener listener);
}
