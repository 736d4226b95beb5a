package com.rallemex.widget;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.CPopup;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * An owner-drawn list of {@link CItem}s. Subclasses place the items ({@link #doLayout()}) and
 * draw them ({@link #drawItem(GC, int)}); the list paints hover and selection, moves the
 * selection with the arrow keys, Home and End, and fires <code>SWT.Selection</code> when an item
 * is picked by a click, Return or Space.
 */
public abstract class CList extends CPopup {
    protected static final CItem[] EMPTY_ITEM = new CItem[0];

    protected CItem[] fItems = EMPTY_ITEM;
    protected int fItemCount;
    protected int fSelectedIndex = -1;
    protected int fColumnCount = 1;

    private int fMouseOverIndex = -1;
    private int fPressedIndex = -1;
    private boolean fShowToolTip;
    private boolean fLayoutValid;

    public CList(Composite parent, int style) {
        super(parent, style);
        Listener listener = new Listener() {
            public void handleEvent(Event event) {
                switch (event.type) {
                    case SWT.Paint :
                        onPaint(event);
                        break;
                    case SWT.Resize :
                        fLayoutValid = false;
                        redraw();
                        break;
                    case SWT.MouseMove :
                        setMouseOver(indexAt(event.x, event.y));
                        break;
                    case SWT.MouseExit :
                        setMouseOver(-1);
                        break;
                    case SWT.MouseDown :
                        fPressedIndex = event.button == 1 ? indexAt(event.x, event.y) : -1;
                        break;
                    case SWT.MouseUp :
                        // a pick needs press and release on the same item
                        if (event.button == 1 && fPressedIndex != -1 && fPressedIndex == indexAt(event.x, event.y)) {
                            setSelection(fPressedIndex, true);
                        }
                        fPressedIndex = -1;
                        break;
                    case SWT.KeyDown :
                        onKeyDown(event);
                        break;
                    case SWT.Traverse :
                        // arrows and Return are keys of the list, not traversals
                        if (event.detail == SWT.TRAVERSE_ARROW_NEXT || event.detail == SWT.TRAVERSE_ARROW_PREVIOUS
                                || event.detail == SWT.TRAVERSE_RETURN) {
                            event.doit = false;
                        }
                        break;
                    case SWT.FocusIn :
                    case SWT.FocusOut :
                        redraw();
                        break;
                }
            }
        };
        int[] types = {SWT.Paint, SWT.Resize, SWT.MouseMove, SWT.MouseExit, SWT.MouseDown, SWT.MouseUp, SWT.KeyDown,
                SWT.Traverse, SWT.FocusIn, SWT.FocusOut};
        for (int type : types) {
            addListener(type, listener);
        }
    }

    /**
     * Sets the bounds of every item (<code>getBounds(false)</code>) inside the client area.
     */
    protected abstract void doLayout();

    /**
     * Draws the content of the item at index over the background the list has painted.
     */
    protected abstract void drawItem(GC gc, int index);

    /**
     * The tooltip shown over the item at index when tooltips are on; null for none.
     */
    protected String calcToolTipText(int index) {
        CItem item = getItem(index);
        return item == null ? null : item.getText();
    }

    public void addItem(CItem item) {
        ensureCapacity(fItemCount + 1);
        fItems[fItemCount++] = item;
        fLayoutValid = false;
        redraw();
    }

    public void ensureCapacity(int capacity) {
        if (fItems.length < capacity) {
            fItems = Arrays.copyOf(fItems, Math.max(capacity, fItems.length * 2));
        }
    }

    /**
     * Returns null when index is out of range.
     */
    public CItem getItem(int index) {
        return index >= 0 && index < fItemCount ? fItems[index] : null;
    }

    public CItem getSelection() {
        return getItem(fSelectedIndex);
    }

    /**
     * Selects the item at index, or nothing for an index out of range. With notify, the pick is
     * reported with <code>SWT.Selection</code> (event.index) even when the selection is unchanged.
     */
    public void setSelection(int index, boolean notify) {
        if (index < 0 || index >= fItemCount) {
            index = -1;
        }
        if (index != fSelectedIndex) {
            redrawItem(fSelectedIndex);
            fSelectedIndex = index;
            redrawItem(index);
        }
        if (notify) {
            Event event = new Event();
            event.index = index;
            notifyListeners(SWT.Selection, event);
        }
    }

    public void setColumnCount(int count) {
        fColumnCount = count;
        fLayoutValid = false;
        redraw();
    }

    public void setShowToolTip(boolean show) {
        fShowToolTip = show;
        setToolTipText(show ? calcToolTipText(fMouseOverIndex) : null);
    }

    /**
     * Draws an etched horizontal line at y, from x over width w; h is the height of the item's row.
     */
    protected void drawSeparator(GC gc, int x, int y, int w, int h) {
        gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
        gc.drawLine(x, y, x + w - 1, y);
        if (h > 1) {
            gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW));
            gc.drawLine(x, y + 1, x + w - 1, y + 1);
        }
    }

    private void validateLayout() {
        if (!fLayoutValid) {
            fLayoutValid = true;
            doLayout();
        }
    }

    private int indexAt(int x, int y) {
        validateLayout();
        for (int i = 0; i < fItemCount; i++) {
            if (fItems[i].getBounds(false).contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    private void redrawItem(int index) {
        CItem item = getItem(index);
        if (item != null && fLayoutValid) {
            Rectangle r = item.getBounds(false);
            redraw(r.x, r.y, r.width, r.height, false);
        }
    }

    private void setMouseOver(int index) {
        if (index != fMouseOverIndex) {
            redrawItem(fMouseOverIndex);
            fMouseOverIndex = index;
            redrawItem(index);
            if (fShowToolTip) {
                setToolTipText(calcToolTipText(index));
            }
        }
    }

    private void onPaint(Event event) {
        validateLayout();
        GC gc = event.gc;
        gc.setBackground(getBackground());
        gc.fillRectangle(getClientArea());
        for (int i = 0; i < fItemCount; i++) {
            Rectangle r = fItems[i].getBounds(false);
            if (!r.intersects(event.x, event.y, event.width, event.height)) {
                continue;
            }
            String key = i == fSelectedIndex ? (i == fMouseOverIndex ? UIUtils.COLOR_SELECTION_HOVER : UIUtils.COLOR_SELECTION)
                    : i == fMouseOverIndex ? UIUtils.COLOR_MOUSE_OVER : null;
            if (key != null) {
                gc.setBackground(UIUtils.getColor(key));
                gc.fillRectangle(r);
                gc.setForeground(UIUtils.getColor(UIUtils.COLOR_BORDER));
                gc.drawRectangle(r.x, r.y, r.width - 1, r.height - 1);
                if (i == fSelectedIndex && isFocusControl()) {
                    gc.drawFocus(r.x + 1, r.y + 1, r.width - 2, r.height - 2);
                }
            }
            gc.setBackground(getBackground());
            gc.setForeground(getForeground());
            drawItem(gc, i);
        }
    }

    private void onKeyDown(Event event) {
        int index = fSelectedIndex;
        switch (event.keyCode) {
            case SWT.ARROW_LEFT :
                index = index == -1 ? 0 : Math.max(index - 1, 0);
                break;
            case SWT.ARROW_RIGHT :
                index = index == -1 ? 0 : Math.min(index + 1, fItemCount - 1);
                break;
            case SWT.ARROW_UP :
            case SWT.ARROW_DOWN :
                index = index == -1 ? 0 : rowNeighbour(index, event.keyCode == SWT.ARROW_DOWN);
                break;
            case SWT.HOME :
                index = 0;
                break;
            case SWT.END :
                index = fItemCount - 1;
                break;
            case SWT.CR :
            case SWT.KEYPAD_CR :
                if (fSelectedIndex != -1) {
                    setSelection(fSelectedIndex, true);
                }
                return;
            default :
                if (event.character == ' ' && fSelectedIndex != -1) {
                    setSelection(fSelectedIndex, true);
                }
                return;
        }
        setSelection(index, false);
    }

    /**
     * The item in the next row below (or above) whose horizontal centre is nearest to that of the
     * item at index; index itself when there is no such row.
     */
    private int rowNeighbour(int index, boolean down) {
        validateLayout();
        Rectangle from = fItems[index].getBounds(false);
        int cx = from.x + from.width / 2;
        int best = index, bestRow = 0, bestDx = 0;
        for (int i = 0; i < fItemCount; i++) {
            Rectangle r = fItems[i].getBounds(false);
            if (down ? r.y <= from.y : r.y >= from.y) {
                continue;
            }
            int dx = Math.abs(r.x + r.width / 2 - cx);
            boolean nearerRow = best == index || (down ? r.y < bestRow : r.y > bestRow);
            if (nearerRow || (r.y == bestRow && dx < bestDx)) {
                best = i;
                bestRow = r.y;
                bestDx = dx;
            }
        }
        return best;
    }
}
