package org.eclipse.swt.widgets;

import org.eclipse.swt.SWT;

/**
 * A popup shell that closes when it loses activation, on Escape or on a mouse click outside it.
 * A reusable one only hides, and the controls it held are disposed after it hid, so each opening
 * fills it afresh; any other is disposed.
 */
public class CPopupShell extends Shell {
    private boolean fReusable;

    private Listener fListener = new Listener() {
        public void handleEvent(Event event) {
            switch (event.type) {
                case SWT.MouseDown :
                    Widget w = event.widget;
                    if (isVisible() && (!(w instanceof Control) || ((Control) w).getShell() != CPopupShell.this)) {
                        close();
                    }
                    break;
                case SWT.Close :
                    event.doit = !fReusable;
                    if (fReusable) {
                        setVisible(false);
                    }
                    break;
                case SWT.Deactivate :
                    if (isVisible()) {
                        close();
                    }
                    break;
                case SWT.Hide :
                    final Control[] children = getChildren();
                    getDisplay().asyncExec(new Runnable() {
                        public void run() {
                            for (int i = 0; i < children.length; i++) {
                                if (!children[i].isDisposed()) {
                                    children[i].dispose();
                                }
                            }
                        }
                    });
                    break;
                case SWT.Dispose :
                    getDisplay().removeFilter(SWT.MouseDown, this);
                    break;
            }
        }
    };

    /**
     * @param reusable true to hide on closing and keep the shell for the next opening, false to
     *            dispose it
     */
    public CPopupShell(Shell parent, int style, boolean reusable) {
        super(parent, style);
        fReusable = reusable;
        addListener(SWT.Close, fListener);
        addListener(SWT.Deactivate, fListener);
        addListener(SWT.Dispose, fListener);
        if (reusable) {
            addListener(SWT.Hide, fListener);
        }
        getDisplay().addFilter(SWT.MouseDown, fListener);
    }
}
