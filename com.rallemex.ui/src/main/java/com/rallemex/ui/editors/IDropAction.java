package com.rallemex.ui.editors;

import org.eclipse.jface.text.ITextViewer;

/**
 * The work of one drop into a text viewer.
 */
public interface IDropAction {
    void apply(ITextViewer viewer);
}
