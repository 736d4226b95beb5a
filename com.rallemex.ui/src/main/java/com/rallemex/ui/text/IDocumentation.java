/*
 * Documentation available as raw text, as HTML, and with a style sheet.
 */
package com.rallemex.ui.text;

public interface IDocumentation {

	public String getDocument();
	public String getDocumentAsHTML();
	public String getStyleSheet();
}
