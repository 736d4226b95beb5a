/*
 * Holds a file's contents as an in-memory char array for IBuffer. It hands out readers over that
 * array and tells registered listeners once when it is closed.
 */
package com.rallemex.buffer;

import com.rallemex.util.StringUtils;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.ListenerList;

public class CharBuffer implements IBuffer {
	private IPath path;
	private char[] source;
    private ListenerList fListeners;

	
	/**
	 * A null source becomes the empty array, so getLength and readers work without null checks.
	 */
	public CharBuffer(IPath path, char[] source) {
		this.path = path;
		if (source == null) {
            this.source = StringUtils.EMPTY_CHARS;
		} else {
            this.source = source;
        }
	}
	
	/**
	 * Empties the contents, then detaches the listener list before notifying. A listener that adds
	 * or removes listeners inside bufferClosed therefore works on a fresh list, and each listener
	 * registered at close is notified once.
	 */
	public void close() {
        source = StringUtils.EMPTY_CHARS;
        if (fListeners != null) {
            Object[] listeners = fListeners.getListeners();
            fListeners.clear();
            fListeners = null;
            for (int i = 0; i < listeners.length; i++) {
                ((IBufferListener)listeners[i]).bufferClosed(this);
            }
        }
	}
	
	public int getLength() {
		return source.length;
	}
	
	/**
	 * Returns the internal array itself, so writes to it show up in this buffer and in readers
	 * already created.
	 */
	public char[] get() {
		return source;
	}
	
	/**
	 * An offset outside 0..length-1 throws ArrayIndexOutOfBoundsException.
	 */
	public char get(int offset) {
		return source[offset];
	}
	
	public String get(int offset, int length) {
		return new String(source, offset, length);
	}
	
	public IPath getPath() {
		return path;
	}
	
	/**
	 * Readers keep the array reference, so close does not empty a reader created before it.
	 */
	public IBufferReader createReader() {
		return new CharBufferReader(source, 0);
	}

	/**
	 * offset + length must not exceed the array length, which CharBufferReader asserts.
	 */
	public com.rallemex.buffer.IBufferReader createReader(int offset, int length) {
		return new CharBufferReader(source, offset, length);
	}

    /**
     * The list compares listeners by identity and is created on the first add; removing the last
     * listener drops it again.
     */
    public void addBufferListener(IBufferListener listener) {
        if (fListeners == null) {
            fListeners = new ListenerList(ListenerList.IDENTITY);
        }
        fListeners.add(listener);
    }

    public void removeBufferListener(IBufferListener listener) {
        if (fListeners == null) {
            return;
        }
        fListeners.remove(listener);
        if (fListeners.isEmpty()) {
            fListeners = null;
        }
    }
}
