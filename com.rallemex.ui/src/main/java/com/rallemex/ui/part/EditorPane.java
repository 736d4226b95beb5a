/*
 * PartPane for document parts, built with false where plain panes pass showTitle.
 */
package com.rallemex.ui.part;

public class EditorPane extends PartPane{

	public EditorPane(PartForm form) {
		super(form, false);
	}

}
