/*
 * Contract for building, from a document, a text edit to apply later; reading positions may fail
 * with BadLocationException.
 */
package com.rallemex.ui.text;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.TextEdit;

public interface IAutoImport {

	TextEdit prepare(IDocument document) throws BadLocationException; 
}
