/*
 * Wraps an IDocument behind IBuffer. The read methods go straight to the document, while the
 * document listener registered in the constructor turns each completed change into a
 * BufferChangedEvent for every buffer listener. close removes that listener, swaps in an empty
 * Document so later reads see length 0 instead of failing, then sends bufferClosed to each
 * listener and drops them all. Readers are built over a char copy taken when they are created, so
 * they do not see later edits.
 */
package com.rallemex.buffer;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;

/**
 * Buffer over the live document of an open text file buffer: it always reads the document's
 * current, possibly unsaved, text and forwards the document's changes to its listeners.
 */
public class DocumentBuffer implements IBuffer {
    private IPath fPath;
    private IDocument fDocument;
    /**
     * IDENTITY mode compares listeners with ==, so adding the same object twice keeps one entry,
     * while two distinct but equal listeners are both kept.
     */
    private ListenerList<IBufferListener> fListeners = new ListenerList<>(ListenerList.IDENTITY);
    private IDocumentListener fDocumentListener = new IDocumentListener() {
        // Only completed changes are reported; the pre-change notification is ignored.
        public void documentAboutToBeChanged(DocumentEvent event) {
        }

        public void documentChanged(DocumentEvent event) {
            BufferChangedEvent changed = new BufferChangedEvent(DocumentBuffer.this, event);
            // ListenerList is copy-on-write, so listeners added or removed during this loop do not
            // change the set being notified now.
            for (IBufferListener listener : fListeners) {
                listener.bufferChanged(changed);
            }
        }
    };

    public DocumentBuffer(IPath path, IDocument document) {
        fPath = path;
        fDocument = document;
        // The document keeps a reference to this buffer until close removes the listener; a null
        // document fails here with a NullPointerException.
        document.addDocumentListener(fDocumentListener);
    }

    /**
     * Detaches from the document, after which the buffer is empty, then notifies the listeners.
     */
    public void close() {
        fDocument.removeDocumentListener(fDocumentListener);
        // From here getLength returns 0, get() returns an empty array and get(offset) throws
        // IndexOutOfBoundsException.
        fDocument = new Document();
        Object[] listeners = fListeners.getListeners();
        // The list is emptied before notifying, so each current listener gets bufferClosed once,
        // and a listener that re-registers during the callback stays registered.
        fListeners.clear();
        for (int i = 0; i < listeners.length; i++) {
            ((IBufferListener) listeners[i]).bufferClosed(this);
        }
    }

    public int getLength() {
        return fDocument.getLength();
    }

    public char[] get() {
        return fDocument.get().toCharArray();
    }

    public char get(int offset) {
        try {
            return fDocument.getChar(offset);
        } catch (BadLocationException e) {
            // The checked BadLocationException becomes an unchecked IndexOutOfBoundsException
            // carrying the offset.
            throw new IndexOutOfBoundsException(offset);
        }
    }

    public String get(int offset, int length) {
        try {
            return fDocument.get(offset, length);
        } catch (BadLocationException e) {
            // Only the offset is reported, so get(5, 100) on a 20-char document reports 5.
            throw new IndexOutOfBoundsException(offset);
        }
    }

    public IPath getPath() {
        return fPath;
    }

    public IBufferReader createReader() {
        return new CharBufferReader(get(), 0);
    }

    public IBufferReader createReader(int offset, int length) {
        // The whole text is copied even for a short range, and the offset and length are applied
        // to that full copy.
        return new CharBufferReader(get(), offset, length);
    }

    public void addBufferListener(IBufferListener listener) {
        fListeners.add(listener);
    }

    public void removeBufferListener(IBufferListener listener) {
        fListeners.remove(listener);
    }
}
