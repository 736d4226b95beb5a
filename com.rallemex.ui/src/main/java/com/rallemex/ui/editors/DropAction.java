package com.rallemex.ui.editors;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.templates.DocumentTemplateContext;
import org.eclipse.jface.text.templates.GlobalTemplateVariables;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateException;
import org.eclipse.jface.text.templates.TemplateVariable;

import com.rallemex.ui.internal.UIPlugin;
import com.rallemex.ui.text.SnippetContextType;

/**
 * Inserts a text at a model offset. A snippet's text is a pattern: its template variables are
 * resolved and the caret goes to ${cursor}; without one the inserted text is selected. A plain
 * text, or one that is no valid pattern, goes in as it is.
 */
public class DropAction implements IDropAction {

    private final String fText;
    private final int fOffset;
    private final boolean fSnippet;

    /** A snippet's text. */
    public DropAction(String text, int offset) {
        this(text, offset, true);
    }

    /** snippet false inserts the text as it is. */
    public DropAction(String text, int offset, boolean snippet) {
        fText = text;
        fOffset = offset;
        fSnippet = snippet;
    }

    public void apply(ITextViewer viewer) {
        IDocument document = viewer.getDocument();
        if (document == null)
            return;
        String text = fText;
        int caret = -1;
        if (fSnippet) {
            try {
                TemplateBuffer buffer = new DocumentTemplateContext(new SnippetContextType(), document, fOffset, 0)
                        .evaluate(new Template("", "", SnippetContextType.ID, fText, false)); //$NON-NLS-1$ //$NON-NLS-2$
                text = buffer.getString();
                for (TemplateVariable variable : buffer.getVariables()) {
                    if (GlobalTemplateVariables.Cursor.NAME.equals(variable.getType()) && variable.getOffsets().length > 0)
                        caret = variable.getOffsets()[0];
                }
            } catch (TemplateException | BadLocationException e) {
                // not a pattern: the text is inserted unchanged
            }
        }
        try {
            document.replace(fOffset, 0, text);
            if (caret >= 0)
                viewer.setSelectedRange(fOffset + caret, 0);
            else
                viewer.setSelectedRange(fOffset, text.length());
            viewer.revealRange(fOffset, text.length());
        } catch (BadLocationException e) {
            UIPlugin.log(e);
        }
    }
}
