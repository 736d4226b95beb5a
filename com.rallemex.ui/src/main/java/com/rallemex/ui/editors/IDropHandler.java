package com.rallemex.ui.editors;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.dnd.DropTargetEvent;

/**
 * Tells the drop support of an editor what a drop on its viewer inserts.
 */
public interface IDropHandler {
    /**
     * Returns the action that performs the drop, or null when the drop is refused.
     */
    IDropAction getDropAction(ITextViewer viewer, DropTargetEvent event);
}
