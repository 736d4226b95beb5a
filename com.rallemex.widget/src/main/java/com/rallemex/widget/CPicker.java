package com.rallemex.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.CPopup;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * A control that opens a popup below itself when clicked (or on Space or Arrow Down). The
 * subclass draws the control ({@link #onPaint(Event)}), fills the popup
 * ({@link #createPopup(Composite, int)}) and reads the pick in {@link #onSelectionChanged()},
 * which runs when the popup reports <code>SWT.Selection</code>. The popup closes on a pick, on
 * Escape, on a click outside and on a second click on the control.
 */
public abstract class CPicker extends Canvas {
    protected static final int HOT = 1;
    protected static final int OPEN = 2;

    private int fStatus;
    private Shell fPopupShell;

    public CPicker(Composite parent, int style) {
        super(parent, style);
        Listener listener = new Listener() {
            public void handleEvent(Event event) {
                switch (event.type) {
                    case SWT.Paint :
                        onPaint(event);
                        break;
                    case SWT.MouseEnter :
                        setStatus(fStatus | HOT);
                        break;
                    case SWT.MouseExit :
                        setStatus(fStatus & ~HOT);
                        break;
                    case SWT.MouseDown :
                        if (event.button == 1) {
                            if (fPopupShell != null) {
                                closePopup();
                            } else {
                                openPopup();
                            }
                        }
                        break;
                    case SWT.KeyDown :
                        if (event.character == ' ' || event.keyCode == SWT.ARROW_DOWN) {
                            openPopup();
                        }
                        break;
                    case SWT.Dispose :
                        closePopup();
                        break;
                }
            }
        };
        int[] types = {SWT.Paint, SWT.MouseEnter, SWT.MouseExit, SWT.MouseDown, SWT.KeyDown, SWT.Dispose};
        for (int type : types) {
            addListener(type, listener);
        }
    }

    protected abstract void onPaint(Event event);

    /**
     * Creates the popup's content in parent, a popup shell.
     */
    protected abstract CPopup createPopup(Composite parent, int style);

    /**
     * Runs after the popup reported a pick and was hidden, before it is disposed.
     */
    protected abstract void onSelectionChanged();

    /**
     * Bit 1 is set while the mouse is over the control, bit 2 while the popup is open.
     */
    protected int getStatus() {
        return fStatus;
    }

    private void setStatus(int status) {
        if (status != fStatus) {
            fStatus = status;
            redraw();
        }
    }

    private void openPopup() {
        if (fPopupShell != null) {
            return;
        }
        final Shell shell = new Shell(getShell(), SWT.NO_TRIM | SWT.ON_TOP);
        FillLayout layout = new FillLayout();
        layout.marginWidth = 1;
        layout.marginHeight = 1;
        shell.setLayout(layout);
        shell.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
        CPopup popup = createPopup(shell, SWT.NONE);
        popup.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                shell.setVisible(false);
                onSelectionChanged();
                closePopup();
            }
        });
        shell.addListener(SWT.Deactivate, new Listener() {
            public void handleEvent(Event event) {
                // a click on this control deactivates the popup first: leave the closing to that
                // click, or it would open the popup again
                Point pt = toControl(getDisplay().getCursorLocation());
                boolean overThis = new Rectangle(0, 0, getSize().x, getSize().y).contains(pt);
                if (!overThis || getShell() != getDisplay().getActiveShell()) {
                    closePopup();
                }
            }
        });
        shell.addListener(SWT.Dispose, new Listener() {
            public void handleEvent(Event event) {
                fPopupShell = null;
                if (!isDisposed()) {
                    setStatus(fStatus & ~OPEN);
                }
            }
        });
        fPopupShell = shell;
        setStatus(fStatus | OPEN);

        // below the control, or above it when there is no room below; kept on the monitor
        Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        Rectangle area = getMonitor().getClientArea();
        Point top = toDisplay(0, 0);
        int x = Math.max(area.x, Math.min(top.x, area.x + area.width - size.x));
        int y = top.y + getSize().y;
        if (y + size.y > area.y + area.height) {
            y = Math.max(area.y, top.y - size.y);
        }
        shell.setBounds(x, y, size.x, size.y);
        shell.open();
        popup.setFocus();
    }

    private void closePopup() {
        if (fPopupShell != null && !fPopupShell.isDisposed()) {
            fPopupShell.dispose();
        }
        fPopupShell = null;
    }
}
