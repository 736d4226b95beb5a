package com.rallemex.ui.text;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextUtilities;

/**
 * Re-indents a multi-line text to the line it is inserted at: every line after the first gets the
 * leading white space of that line, and the line delimiters become the document's.
 */
public class CodeIndenter {

    private IDocument fDocument;
    private int fOffset;

    public CodeIndenter(IDocument document, int offset) {
        fDocument = document;
        fOffset = offset;
    }

    public String format(String text) throws BadLocationException {
        IRegion line = fDocument.getLineInformationOfOffset(fOffset);
        // The indentation is the white space at the start of the line, at most up to the offset.
        int end = line.getOffset();
        while (end < fOffset && Character.isWhitespace(fDocument.getChar(end)))
            end++;
        String indent = fDocument.get(line.getOffset(), end - line.getOffset());
        String delimiter = TextUtilities.getDefaultLineDelimiter(fDocument);
        String[] lines = text.split("\r\n|\r|\n", -1);
        StringBuilder buffer = new StringBuilder(lines[0]);
        for (int i = 1; i < lines.length; i++)
            buffer.append(delimiter).append(indent).append(lines[i]);
        return buffer.toString();
    }
}
