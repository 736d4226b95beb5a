package com.rallemex.util;

/**
 * A dragged item that can be dropped into an editor as text.
 */
public interface IDragSource {
    /**
     * Returns the text to insert; direction is 0 for a copy, 1 for a link and 2 otherwise.
     */
    String toSource(int direction);
}
