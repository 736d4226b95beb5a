package com.rallemex.buffer;

public interface IBufferListener {
    /**
     * The text of the buffer's document changed.
     */
    void bufferChanged(BufferChangedEvent event);

    /**
     * The buffer was closed; it is empty from now on.
     */
    void bufferClosed(IBuffer buffer);
}
