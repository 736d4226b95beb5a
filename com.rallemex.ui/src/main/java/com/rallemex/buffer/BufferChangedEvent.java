/*
 * Pairs a document edit with the buffer it happened in. The buffer is kept as the event source,
 * and the offset, length and text accessors read straight from the wrapped document event.
 */
package com.rallemex.buffer;

import java.util.EventObject;

import org.eclipse.jface.text.DocumentEvent;

public class BufferChangedEvent extends EventObject {
    private DocumentEvent event;

    public BufferChangedEvent(IBuffer buffer, DocumentEvent event) {
        super(buffer);
        this.event = event;
    }

    public IBuffer getBuffer() {
        return (IBuffer) source;
    }

    public DocumentEvent getEvent() {
        return event;
    }

    public int getOffset() {
        return event.getOffset();
    }

    public int getLength() {
        return event.getLength();
    }

    public String getText() {
        return event.getText();
    }
}
