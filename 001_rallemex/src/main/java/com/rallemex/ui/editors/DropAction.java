package com.rallemex.ui.editors;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;

import com.rallemex.ui.internal.UIPlugin;

/**
 * Inserts a text at a model offset and selects the inserted text.
 */
public class DropAction implements IDropAction {

    private final String fText;
    private final int fOffset;

    public DropAction(String text, int offset) {
        fText = text;
        fOffset = offset;
    }

    public void apply(ITextViewer viewer) {
        IDocument document = viewer.getDocument();
        if (document == null)
            return;
        try {
            document.replace(fOffset, 0, fText);
            viewer.setSelectedRange(fOffset, fText.length());
            viewer.revealRange(fOffset, fText.length());
        } catch (BadLocationException e) {
            UIPlugin.log(e);
        }
    }
}
