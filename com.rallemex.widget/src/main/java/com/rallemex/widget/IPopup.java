package com.rallemex.widget;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The content of a popup opened by UIUtils.popup.
 */
public interface IPopup {
    /** Creates the popup's control in the given parent. */
    public Control createControl(Composite parent, int style);

    /** The bounds the popup is placed against, in display coordinates when absolute. */
    public Rectangle getBounds(boolean absolute);

    /** The shell that owns the popup. */
    public Shell getShell();
}
