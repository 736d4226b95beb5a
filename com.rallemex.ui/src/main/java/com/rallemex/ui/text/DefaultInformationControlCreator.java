/*
 * Creates information controls that are resizable tool shells with both scroll bars and that
 * render their content through an HTML presenter. The reusable superclass decides when a created
 * control is reused.
 */
package com.rallemex.ui.text;

import org.eclipse.jface.internal.text.html.HTMLTextPresenter;
import org.eclipse.jface.text.AbstractReusableInformationControlCreator;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class DefaultInformationControlCreator extends AbstractReusableInformationControlCreator {

	/**
	 * Creates a resizable, scrollable html information control.
	 */
	protected IInformationControl doCreateInformationControl(Shell parent) {
		return new DefaultInformationControl(parent, SWT.RESIZE | SWT.TOOL, SWT.V_SCROLL | SWT.H_SCROLL, new HTMLTextPresenter(false));
	}
	
}
