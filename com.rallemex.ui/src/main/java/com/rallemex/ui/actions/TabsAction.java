package com.rallemex.ui.actions;

import com.rallemex.ui.editors.PlainTextEditor;
import com.rallemex.util.Debug;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.texteditor.IUpdate;

/**
 * Converts the tabs of the selection, or of the whole document when nothing is selected, to
 * spaces up to the next tab stop of the viewer's tab width.
 */
public class TabsAction extends Action implements IUpdate {

    private final PlainTextEditor fEditor;

    public TabsAction(PlainTextEditor editor) {
        fEditor = editor;
        update();
    }

    public void run() {
        ISourceViewer viewer = fEditor.getViewer();
        if (viewer == null || viewer.getDocument() == null || !ActionUtil.isEditable(fEditor))
            return;
        IDocument document = viewer.getDocument();
        Point range = viewer.getSelectedRange();
        int start = range.y > 0 ? range.x : 0;
        int length = range.y > 0 ? range.y : document.getLength();
        int tab = Math.max(1, viewer.getTextWidget().getTabs());
        try {
            // The column of the first character counts the text before it on its line.
            int lineStart = document.getLineInformationOfOffset(start).getOffset();
            int column = 0;
            for (int i = lineStart; i < start; i++)
                column = document.getChar(i) == '\t' ? column + tab - column % tab : column + 1;
            String text = document.get(start, length);
            if (text.indexOf('\t') < 0)
                return;
            StringBuilder buffer = new StringBuilder(text.length() + 16);
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == '\t') {
                    for (int n = tab - column % tab; n > 0; n--, column++)
                        buffer.append(' ');
                } else {
                    buffer.append(c);
                    column = c == '\n' || c == '\r' ? 0 : column + 1;
                }
            }
            document.replace(start, length, buffer.toString());
            if (range.y > 0)
                viewer.setSelectedRange(start, buffer.length());
        } catch (BadLocationException e) {
            Debug.debug(e);
        }
    }

    public void update() {
        setEnabled(fEditor.isEditable());
    }
}
