/*
 * Creates information controls for hovers: resizable tool windows that scroll both ways and render
 * their content as HTML.
 */
package com.rallemex.ui.text;

import org.eclipse.jface.internal.text.html.HTMLTextPresenter;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class InformationControlCreator implements IInformationControlCreator {

	/*
	 * @see org.eclipse.jface.text.IInformationControlCreator#createInformationControl(org.eclipse.swt.widgets.Shell)
	 */
	public IInformationControl createInformationControl(Shell parent) {
		// Each call builds a separate control for the given parent shell, so callers own and
		// dispose what they get.
		return new DefaultInformationControl(parent, SWT.RESIZE | SWT.TOOL, SWT.V_SCROLL | SWT.H_SCROLL, new HTMLTextPresenter(false));
	}
	
}
