/*
 * Draws a tree of ListItem rows on the canvas itself, flattening the expanded tree into a cached
 * row list that indices, hit testing, scrolling and painting all share. Items call itemChanged
 * when rows appear or vanish or when their look changes; that drops the cache, moves a hidden
 * selection up to its collapsed ancestor, clamps the offset and repaints. Mouse and key handlers
 * turn positions and keys into row indices and pass them to select, which scrolls the row into
 * view and fires SWT.Selection only when the selected item changes. setOffset keeps fOffset, the
 * scroll bar and OFFSET_CHANGED listeners in step, and painting reuses getToggleX and getTextX so
 * drawn positions match hit testing.
 */
package com.rallemex.widget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * An owner-drawn tree list of ListItem rows in two columns, name and value; with style SWT.SINGLE
 * the name column takes the whole width. Row indices count the visible rows of the expanded tree.
 * <p>
 * Keys: up/down, Home/End and PageUp/PageDown move the selection; right expands the selected row,
 * or moves to its first child when already expanded; left collapses it, or moves to its parent;
 * '+' and '-' expand and collapse.
 * </p>
 * <p>
 * Events: SWT.Selection when the user changes the selected row, 4001 when the top row changes.
 * MouseDown and MouseUp carry detail 1 when the click hit an expand toggle, MouseDoubleClick when
 * it toggled a row with children or hit a category row, KeyDown when '+' or '-' changed the rows.
 * </p>
 */
public class PropertyList extends Canvas {
    /** Event type sent when the top row changes. */
    public static final int OFFSET_CHANGED = 4001;

    /**
     * Pixels per tree level, and also the slot kept for the toggle before the image or text.
     */
    private static final int INDENT = 12;
    /**
     * Side of the expand box in pixels; isOnToggle widens the hit zone by 2 px on each side, so a
     * level-0 item answers for x in [0, 13).
     */
    private static final int TOGGLE = 9;

    /**
     * Top-level items only; children are reached through their parents.
     */
    private List fItems = new ArrayList();
    /**
     * Visible rows in display order; null means stale, and getRows rebuilds it on demand. Every
     * row index in this class indexes this list.
     */
    private List fRows;
    /**
     * Held as an item rather than an index so it survives row changes; the index is recomputed
     * with indexOf.
     */
    private ListItem fSelection;
    /**
     * Index of the top visible row, kept in [0, count - page size] by setOffset.
     */
    private int fOffset;
    /**
     * Row index under the pointer, -1 for none; set by mouse move and exit, reset by removeAll.
     */
    private int fMouseOver = -1;
    private boolean fHighLighting = true;
    private int fHighLightColumn;
    /**
     * Set by a MouseDown that toggled a row and consumed by the next MouseUp, so that event also
     * carries detail 1.
     */
    private boolean fToggleDown;
    private boolean fSingleColumn;
    /**
     * Fixed at construction; every y to index conversion divides by it.
     */
    private int fRowHeight;

    public PropertyList(Composite parent, int style) {
        // SWT.SINGLE is taken out before it reaches Canvas and kept in fSingleColumn; the vertical
        // bar is always present because scrolling is done in whole rows through it.
        super(parent, (style & ~SWT.SINGLE) | SWT.V_SCROLL | SWT.DOUBLE_BUFFERED);
        fSingleColumn = (style & SWT.SINGLE) != 0;
        setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
        setForeground(getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
        GC gc = new GC(this);
        // Measured text height plus 6 px padding, at least 18: text 15 px tall gives 21, text 10
        // px tall gives 18.
        fRowHeight = Math.max(gc.stringExtent(UIUtils.STRING_EXTENT).y + 6, 18);
        gc.dispose();

        Listener listener = new Listener() {
            public void handleEvent(Event event) {
                switch (event.type) {
                    case SWT.Paint :
                        onPaint(event.gc);
                        break;
                    case SWT.MouseDown :
                        onMouseDown(event);
                        break;
                    case SWT.MouseUp :
                        // Only the release that follows a toggle press is marked with detail 1.
                        if (fToggleDown) {
                            fToggleDown = false;
                            event.detail = 1;
                        }
                        break;
                    case SWT.MouseDoubleClick :
                        onMouseDoubleClick(event);
                        break;
                    case SWT.MouseMove :
                    case SWT.MouseExit :
                        // MouseExit clears the hover; a move below the last row also gives -1
                        // through getIndex.
                        setMouseOver(event.type == SWT.MouseExit ? -1 : getIndex(event.y));
                        break;
                    case SWT.KeyDown :
                        onKeyDown(event);
                        break;
                    case SWT.Traverse :
                        // Arrow traversal is cancelled so the arrows reach KeyDown as navigation
                        // instead of moving focus.
                        if (event.detail == SWT.TRAVERSE_ARROW_NEXT || event.detail == SWT.TRAVERSE_ARROW_PREVIOUS) {
                            event.doit = false;
                        }
                        break;
                    case SWT.Resize :
                        // The page size follows the height, so the largest allowed offset changes
                        // and the offset is clamped again.
                        setOffset(fOffset);
                        break;
                    case SWT.Selection :
                        // The bar's selection is taken as the new top row.
                        setOffset(getVerticalBar().getSelection());
                        break;
                }
            }
        };
        // SWT.Selection is left out because the canvas sends that event itself to report a picked
        // row; it is registered on the bar only.
        int[] types = {SWT.Paint, SWT.MouseDown, SWT.MouseUp, SWT.MouseDoubleClick, SWT.MouseMove, SWT.MouseExit,
                SWT.KeyDown, SWT.Traverse, SWT.Resize};
        for (int i = 0; i < types.length; i++) {
            addListener(types[i], listener);
        }
        getVerticalBar().addListener(SWT.Selection, listener);
    }

    public void addItem(ListItem item) {
        // Only top-level items get fList; ListItem.getList walks to the root, so every descendant
        // reaches this list through it.
        item.fList = this;
        fItems.add(item);
        itemChanged(true);
    }

    public void removeAll() {
        // Detached items no longer forward their changes to this list.
        for (int i = 0; i < fItems.size(); i++) {
            ((ListItem) fItems.get(i)).fList = null;
        }
        fItems.clear();
        fSelection = null;
        fMouseOver = -1;
        itemChanged(true);
        setOffset(0);
    }

    /** The top-level items. */
    public ListItem[] getItems() {
        // A new array each call; changing it does not change the list.
        return (ListItem[]) fItems.toArray(new ListItem[fItems.size()]);
    }

    /** The visible row at index, or null when there is none. */
    public ListItem getItem(int index) {
        List rows = getRows();
        // Rebuilds the row cache first if it is stale.
        return index >= 0 && index < rows.size() ? (ListItem) rows.get(index) : null;
    }

    public int getItemCount() {
        return getRows().size();
    }

    public int getSelectionIndex() {
        // -1 also when the item is not among the visible rows.
        return fSelection == null ? -1 : getRows().indexOf(fSelection);
    }

    /** The row under the mouse pointer, or -1. */
    public int getMouseOverIndex() {
        return fMouseOver;
    }

    /** The index of the top visible row. */
    public int getOffset() {
        return fOffset;
    }

    /**
     * Selects the item without sending SWT.Selection, and scrolls so that it shows offset rows
     * below the top. Null clears the selection.
     */
    public void setSelection(ListItem item, int offset) {
        fSelection = item;
        int index = getSelectionIndex();
        if (index != -1) {
            // The item's index minus offset becomes the top row, clamped by setOffset: index 20,
            // offset 3 gives top 17, but with 22 rows and a page of 10 it clamps to 12.
            setOffset(index - offset);
        }
        // Repaints without sending SWT.Selection.
        redraw();
    }

    public void setSelection(int index, int offset) {
        setSelection(getItem(index), offset);
    }

    /** 0 for the name column, 1 for the value column. */
    public int getColumnIndex(int x) {
        // With width 300 the split is 120, so x 119 is column 0 and x 120 is column 1.
        return fSingleColumn || x < getSplit() ? 0 : 1;
    }

    /** The cell of a visible row, or null. */
    public Rectangle getBounds(int index, int column) {
        int y = (index - fOffset) * fRowHeight;
        Rectangle area = getClientArea();
        // Rows above the top, past the end, or starting below the area have no bounds; a row cut
        // off at the bottom still gets its full height.
        if (index < fOffset || index >= getItemCount() || y >= area.height) {
            return null;
        }
        // In single-column mode the name cell spans the width and the value cell is zero wide at
        // the right edge.
        int split = fSingleColumn ? area.width : getSplit();
        return column == 0 ? new Rectangle(0, y, split, fRowHeight) : new Rectangle(split, y, area.width - split, fRowHeight);
    }

    /**
     * The inner area of a visible cell, inside the grid lines and, in the name column, after the
     * indent; null when the row is not visible.
     */
    public Rectangle getCellBounds(int index, int column) {
        Rectangle r = getBounds(index, column);
        if (r != null) {
            // The name cell starts 1 px before the text, the value cell 1 px right of the split
            // line.
            int x = column == 0 ? getTextX(getItem(index)) - 1 : r.x + 1;
            // The width loses the shift plus 1 px for the right grid line: value cell (120, y,
            // 180, 20) becomes x 121, width 178, height 19.
            r.width -= x - r.x + 1;
            r.x = x;
            r.height -= 1;
        }
        return r;
    }

    /** Whether the selected row is painted highlighted. */
    public void setHighLighting(boolean on) {
        if (fHighLighting != on) {
            fHighLighting = on;
            redraw();
        }
    }

    /** The column of the selected row that is painted highlighted. */
    public void setHighLighting(int column) {
        if (fHighLightColumn != column) {
            fHighLightColumn = column;
            redraw();
        }
    }

    /** Called by items when rows appear or vanish (rows) or when their look changes. */
    void itemChanged(boolean rows) {
        // Items can outlive the widget and still call here; such calls are ignored.
        if (isDisposed()) {
            return;
        }
        if (rows) {
            fRows = null;
            // A selection hidden under a collapsed row passes to that row.
            for (ListItem p = fSelection; p != null; p = p.getParent()) {
                if (p.getParent() != null && !p.getParent().isExpanded()) {
                    fSelection = p.getParent();
                }
            }
            // Rows may have vanished, so the offset is clamped again.
            setOffset(fOffset);
        }
        redraw();
    }

    private List getRows() {
        if (fRows == null) {
            fRows = new ArrayList();
            // Depth first, each parent before its children, skipping the children of collapsed
            // items.
            addRows(fItems, fRows);
        }
        return fRows;
    }

    private static void addRows(List items, List rows) {
        for (int i = 0; i < items.size(); i++) {
            ListItem item = (ListItem) items.get(i);
            rows.add(item);
            if (item.isExpanded() && item.getItemCount() > 0) {
                addRows(Arrays.asList(item.getItems()), rows);
            }
        }
    }

    private int getSplit() {
        // Two fifths of the client width, at least 1 px.
        return Math.max(getClientArea().width * 2 / 5, 1);
    }

    private int getPageSize() {
        // Counts only whole rows: height 100 with 21 px rows gives 4; at least 1 so paging still
        // moves in a very short area.
        return Math.max(getClientArea().height / fRowHeight, 1);
    }

    private int getIndex(int y) {
        // Offset 5, row height 20, y 45 gives row 7; negative y and y past the last row give -1.
        int index = y < 0 ? -1 : fOffset + y / fRowHeight;
        return index < getItemCount() ? index : -1;
    }

    private int getToggleX(ListItem item) {
        return 2 + item.getLevel() * INDENT;
    }

    private int getTextX(ListItem item) {
        // Level 1 with a 16 px image: toggle at 14, text at 14 + 12 + 19 = 45.
        return getToggleX(item) + INDENT + (item.getImage() != null ? item.getImage().getBounds().width + 3 : 0);
    }

    private boolean isOnToggle(ListItem item, int x) {
        int tx = getToggleX(item);
        // Only items with children have a toggle to hit.
        return item.getItemCount() > 0 && x >= tx - 2 && x < tx + TOGGLE + 2;
    }

    /** Clamps the top row and tells 4001 listeners when it moved. */
    private void setOffset(int offset) {
        int count = getItemCount();
        // Example: 30 rows, page 10, a request of 25 gives 20; with fewer rows than a page the
        // offset is 0.
        offset = Math.max(0, Math.min(offset, count - getPageSize()));
        ScrollBar bar = getVerticalBar();
        // Set even when the offset is unchanged, so the bar tracks row count and page size; max
        // and thumb stay at least 1.
        bar.setValues(offset, 0, Math.max(count, 1), Math.min(getPageSize(), Math.max(count, 1)), 1, getPageSize());
        // Repaint and OFFSET_CHANGED only on a real move.
        if (offset != fOffset) {
            fOffset = offset;
            redraw();
            notifyListeners(OFFSET_CHANGED, new Event());
        }
    }

    private void select(int index) {
        ListItem item = getItem(index);
        if (item == null) {
            return;
        }
        // Scrolls only as far as needed: offset 0, page 10, index 12 gives offset 3, putting the
        // row at the bottom.
        if (index < fOffset) {
            setOffset(index);
        } else if (index >= fOffset + getPageSize()) {
            setOffset(index - getPageSize() + 1);
        }
        // Scrolling happens either way; SWT.Selection fires only when the item changes.
        if (item != fSelection) {
            fSelection = item;
            redraw();
            notifyListeners(SWT.Selection, new Event());
        }
    }

    private void setMouseOver(int index) {
        if (fMouseOver != index) {
            fMouseOver = index;
            redraw();
        }
    }

    private void onMouseDown(Event event) {
        // Takes focus so later keys reach onKeyDown.
        forceFocus();
        int index = getIndex(event.y);
        ListItem item = getItem(index);
        if (item == null) {
            return;
        }
        // A toggle click expands or collapses without selecting; the resulting itemChanged may
        // move a hidden selection onto this item.
        if (isOnToggle(item, event.x)) {
            item.setExpanded(!item.isExpanded());
            fToggleDown = true;
            // Listeners added after the constructor's run after this one and see detail 1.
            event.detail = 1;
        } else {
            select(index);
        }
    }

    private void onMouseDoubleClick(Event event) {
        ListItem item = getItem(getIndex(event.y));
        // Category rows toggle on double-click even without children.
        if (item != null && (item.isCategory() || item.getItemCount() > 0)) {
            // on the toggle the mouse downs have toggled already
            if (!isOnToggle(item, event.x)) {
                item.setExpanded(!item.isExpanded());
            }
            event.detail = 1;
        }
    }

    private void onKeyDown(Event event) {
        // -1 with no selection, so item is null and up, down and Home land on row 0.
        int index = getSelectionIndex();
        ListItem item = getItem(index);
        int last = getItemCount() - 1;
        int next = index;
        switch (event.keyCode) {
            case SWT.ARROW_UP :
                next = Math.max(index - 1, 0);
                break;
            case SWT.ARROW_DOWN :
                next = Math.min(index + 1, last);
                break;
            case SWT.HOME :
                next = 0;
                break;
            case SWT.END :
                next = last;
                break;
            case SWT.PAGE_UP :
                // Moves one row less than a page so a row stays in view: index 15, page 10 gives
                // 6.
                next = Math.max(index - getPageSize() + 1, 0);
                break;
            case SWT.PAGE_DOWN :
                // Without a selection paging down counts from row 0.
                next = Math.min(Math.max(index, 0) + getPageSize() - 1, last);
                break;
            case SWT.ARROW_RIGHT :
                if (item != null && item.getItemCount() > 0) {
                    if (item.isExpanded()) {
                        // An expanded item's first child is the next row.
                        next = index + 1;
                    } else {
                        // next stays at index, so select keeps the item and sends no event.
                        item.setExpanded(true);
                    }
                }
                break;
            case SWT.ARROW_LEFT :
                if (item != null) {
                    if (item.isExpanded() && item.getItemCount() > 0) {
                        item.setExpanded(false);
                    } else if (item.getParent() != null) {
                        // The parent is visible because its child is, so indexOf finds it.
                        next = getRows().indexOf(item.getParent());
                    }
                }
                break;
            default :
                boolean plus = event.character == '+' || event.keyCode == SWT.KEYPAD_ADD;
                boolean minus = event.character == '-' || event.keyCode == SWT.KEYPAD_SUBTRACT;
                // Only a real change counts: '+' on an expanded item or '-' on a collapsed one
                // does nothing.
                if ((plus || minus) && item != null && item.getItemCount() > 0 && item.isExpanded() != plus) {
                    item.setExpanded(plus);
                    event.detail = 1;
                }
                // Returning skips select for every key handled here.
                return;
        }
        select(next);
    }

    private void onPaint(GC gc) {
        Display display = getDisplay();
        Rectangle area = getClientArea();
        int split = fSingleColumn ? area.width : getSplit();
        Color border = UIUtils.getColor(UIUtils.COLOR_BORDER);
        Color categoryBg = display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
        int count = getItemCount();
        // Stops when the rows run out or a row would start below the area; the last drawn row may
        // be cut off.
        for (int index = fOffset, y = 0; index < count && y < area.height; index++, y += fRowHeight) {
            ListItem item = getItem(index);
            boolean selected = item == fSelection && fHighLighting;
            boolean over = index == fMouseOver;
            Color bg = item.isCategory() ? categoryBg : getBackground();
            gc.setBackground(bg);
            gc.fillRectangle(0, y, area.width, fRowHeight);
            if (selected || over) {
                // Hover alone uses COLOR_MOUSE_OVER, selected and hovered COLOR_SELECTION_HOVER,
                // selected alone COLOR_SELECTION.
                String key = !selected ? UIUtils.COLOR_MOUSE_OVER : over ? UIUtils.COLOR_SELECTION_HOVER : UIUtils.COLOR_SELECTION;
                gc.setBackground(UIUtils.getColor(key));
                // Hover, single-column and category rows fill the whole row; a selected plain row
                // fills only the highlight column.
                if (!selected || fSingleColumn || item.isCategory()) {
                    gc.fillRectangle(0, y, area.width, fRowHeight);
                } else if (fHighLightColumn == 0) {
                    gc.fillRectangle(0, y, split, fRowHeight);
                } else {
                    gc.fillRectangle(split, y, area.width - split, fRowHeight);
                }
            }
            int tx = getToggleX(item);
            // Centres the box: a 21 px row gives an offset of 6.
            int cy = y + (fRowHeight - TOGGLE) / 2;
            gc.setForeground(border);
            if (item.getItemCount() > 0) {
                gc.setBackground(getBackground());
                gc.fillRectangle(tx, cy, TOGGLE - 1, TOGGLE - 1);
                // drawRectangle covers width plus one pixel, so the outline spans TOGGLE pixels.
                gc.drawRectangle(tx, cy, TOGGLE - 1, TOGGLE - 1);
                gc.setForeground(getForeground());
                gc.drawLine(tx + 2, cy + 4, tx + TOGGLE - 3, cy + 4);
                // The horizontal bar alone means expanded; the vertical bar turns it into a plus
                // while collapsed.
                if (!item.isExpanded()) {
                    gc.drawLine(tx + 4, cy + 2, tx + 4, cy + TOGGLE - 3);
                }
            }
            if (item.getImage() != null) {
                Rectangle ib = item.getImage().getBounds();
                gc.drawImage(item.getImage(), tx + INDENT, y + (fRowHeight - ib.height) / 2);
            }
            int x = getTextX(item);
            int ty = y + (fRowHeight - gc.getFontMetrics().getHeight()) / 2;
            gc.setForeground(getForeground());
            // Category names may run the full width, others stop 2 px before the split.
            int width = (item.isCategory() ? area.width : split) - x - 2;
            gc.drawString(UIUtils.shortenText(gc, item.getText() == null ? "" : item.getText(), width), x, ty, true); //$NON-NLS-1$
            gc.setForeground(border);
            // Bottom grid line on the last pixel row of each row.
            gc.drawLine(0, y + fRowHeight - 1, area.width, y + fRowHeight - 1);
            if (!fSingleColumn && !item.isCategory()) {
                gc.drawLine(split, y, split, y + fRowHeight - 1);
                // Read-only values are drawn in dark gray.
                gc.setForeground(item.isReadOnly() ? display.getSystemColor(SWT.COLOR_DARK_GRAY) : getForeground());
                // The value column's drawer sits in data slot 1, matching the column number.
                Object drawer = item.getData(1);
                if (drawer instanceof IOwnerDraw) {
                    Rectangle cell = new Rectangle(split + 3, y, area.width - split - 4, fRowHeight - 1);
                    // The clip keeps the drawer inside the cell, off the split line and the next
                    // row.
                    gc.setClipping(cell);
                    ((IOwnerDraw) drawer).draw(gc, item, 1, cell);
                    // Reset so later rows are not clipped.
                    gc.setClipping((Rectangle) null);
                } else if (item.getText(1) != null) {
                    gc.drawString(UIUtils.shortenText(gc, item.getText(1), area.width - split - 6), split + 3, ty, true);
                }
            }
        }
    }
}
