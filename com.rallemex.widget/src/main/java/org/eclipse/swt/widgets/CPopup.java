package org.eclipse.swt.widgets;

/**
 * Content of a drop-down popup: a custom-drawn control placed in a popup shell that reports the
 * user's pick with <code>SWT.Selection</code>. The opener closes the shell on that event.
 */
public abstract class CPopup extends Canvas {

    public CPopup(Composite parent, int style) {
        super(parent, style);
    }
}
