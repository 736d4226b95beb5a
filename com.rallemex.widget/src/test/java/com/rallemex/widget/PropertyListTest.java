/*
 * Drives a 200-by-200 PropertyList of two collapsed categories, A with a1 and a2 and B with b1, by
 * sending synthetic key and mouse events straight to its listeners. Counters record Selection and
 * OFFSET_CHANGED events, and the KeyDown and mouse listeners copy each event's detail into a
 * field, which the tests read as 1 when the list consumed a toggle and 0 when it let the input
 * pass on.
 */
package com.rallemex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Keyboard, mouse and expand rules of PropertyList; UIUtils.getLighterColor. */
public class PropertyListTest {
    private Shell shell;
    private PropertyList list;
    private ListItem a, a1, a2, b, b1;
    private int selections, offsets;
    private int detail;

    @Before
    public void setUp() {
        shell = new Shell(Display.getDefault());
        list = new PropertyList(shell, SWT.NONE);
        list.setBounds(0, 0, 200, 200);
        a = category("A", a1 = new ListItem("a1"), a2 = new ListItem("a2"));
        b = category("B", b1 = new ListItem("b1"));
        list.addItem(a);
        list.addItem(b);
        list.addListener(SWT.Selection, e -> selections++);
        list.addListener(PropertyList.OFFSET_CHANGED, e -> offsets++);
        // registered after the list's own listeners, as the viewer's are
        list.addListener(SWT.KeyDown, e -> detail = e.detail);
        list.addListener(SWT.MouseDown, e -> detail = e.detail);
        list.addListener(SWT.MouseDoubleClick, e -> detail = e.detail);
    }

    @After
    public void tearDown() {
        shell.dispose();
    }

    private static ListItem category(String text, ListItem... children) {
        ListItem item = new ListItem(text);
        item.setCategory(true);
        item.addItems(children);
        return item;
    }

    private void key(int keyCode, char character) {
        Event e = new Event();
        e.keyCode = keyCode;
        e.character = character;
        list.notifyListeners(SWT.KeyDown, e);
    }

    /**
     * Clicks with button 1 at x, two pixels below the top of row index's bounds, so the point
     * falls inside that row.
     */
    private void mouse(int type, int index, int x) {
        Event e = new Event();
        e.button = 1;
        e.x = x;
        e.y = list.getBounds(index, 0).y + 2;
        list.notifyListeners(type, e);
    }

    @Test
    public void arrowsHomeEndMoveTheSelectionWithinTheVisibleRows() {
        assertEquals(-1, list.getSelectionIndex());
        key(SWT.ARROW_DOWN, '\0');
        assertEquals(0, list.getSelectionIndex());
        key(SWT.ARROW_UP, '\0');
        assertEquals(0, list.getSelectionIndex());
        key(SWT.END, '\0');
        // With both categories collapsed only two rows are visible, so END lands on B at index 1.
        assertSame(b, list.getItem(list.getSelectionIndex()));
        key(SWT.ARROW_DOWN, '\0');
        assertEquals(1, list.getSelectionIndex());
        key(SWT.HOME, '\0');
        assertEquals(0, list.getSelectionIndex());
        // Five keys were sent but only three changed the selection: down to 0, END to 1, HOME to
        // 0; ARROW_UP at row 0 and ARROW_DOWN at the last row fire no Selection event.
        assertEquals(3, selections);
        // Indexes outside the visible rows, -1 or 2 here, give null.
        assertNull(list.getItem(-1));
        assertNull(list.getItem(2));
    }

    @Test
    public void rightExpandsThenEntersLeftGoesUpThenCollapses() {
        list.setSelection(a, 0);
        // ARROW_RIGHT on a collapsed category expands it without moving: rows become A, a1, a2, B,
        // so the count is 4 and the selection stays at 0.
        key(SWT.ARROW_RIGHT, '\0');
        assertTrue(a.isExpanded());
        assertEquals(4, list.getItemCount());
        assertEquals(0, list.getSelectionIndex());
        key(SWT.ARROW_RIGHT, '\0');
        assertSame(a1, list.getItem(list.getSelectionIndex()));
        key(SWT.ARROW_LEFT, '\0');
        assertSame(a, list.getItem(list.getSelectionIndex()));
        key(SWT.ARROW_LEFT, '\0');
        assertFalse(a.isExpanded());
        assertEquals(2, list.getItemCount());
    }

    @Test
    public void plusMinusToggleWithDetailAndHiddenSelectionPassesToParent() {
        list.setSelection(b, 0);
        key(SWT.KEYPAD_ADD, '+');
        assertTrue(b.isExpanded());
        assertEquals(1, detail);
        key('-', '-');
        assertFalse(b.isExpanded());
        assertEquals(1, detail);
        // A second '-' on the already collapsed B changes nothing, so detail stays 0 and the key
        // passes on to later listeners.
        key('-', '-');
        assertEquals(0, detail);

        a.setExpanded(true);
        list.setSelection(a2, 0);
        assertEquals(2, list.getSelectionIndex());
        // Rows are A, a1, a2, B, so a2 sits at 2; collapsing A hides it and the selection falls
        // back to its parent A.
        a.setExpanded(false);
        assertSame(a, list.getItem(list.getSelectionIndex()));
    }

    @Test
    public void mouseTogglesOnlyOnTheToggleAndDoubleClickOnCategories() {
        mouse(SWT.MouseDown, 1, 100);
        assertEquals(0, detail);
        assertEquals(1, list.getSelectionIndex());
        assertEquals(1, selections);
        // x = 4 hits the toggle: A expands without being selected, and B, still selected, moves
        // from row 1 to row 3 below a1 and a2.
        mouse(SWT.MouseDown, 0, 4);
        assertEquals(1, detail);
        assertTrue(a.isExpanded());
        assertEquals(3, list.getSelectionIndex());
        mouse(SWT.MouseDoubleClick, 0, 100);
        assertEquals(1, detail);
        assertFalse(a.isExpanded());
        // A double-click on the toggle is consumed, detail 1, yet does not toggle again, so A
        // stays collapsed.
        mouse(SWT.MouseDoubleClick, 0, 4);
        assertEquals(1, detail);
        assertFalse(a.isExpanded());
    }

    @Test
    public void pageDownScrollsAndTellsTheOffset() {
        for (int i = 0; i < 40; i++)
            list.addItem(new ListItem("r" + i));
        list.setSelection(0, 0);
        key(SWT.PAGE_DOWN, '\0');
        key(SWT.PAGE_DOWN, '\0');
        int index = list.getSelectionIndex();
        assertTrue(list.getOffset() > 0);
        assertTrue(offsets > 0);
        Rectangle r = list.getBounds(index, 1);
        assertTrue(r != null && r.y + r.height <= list.getClientArea().height);
        // Row 0 has scrolled above the viewport, so it has no bounds.
        assertNull(list.getBounds(0, 0));
    }

    @Test
    public void lighterColorMovesEveryComponentAlike() {
        // 131 fits moving each component a fifth of the way to 255: 100 + (255 - 100) × 0.2 = 131.
        assertEquals(new RGB(131, 131, 131), UIUtils.getLighterColor(new RGB(100, 100, 100), 0.2));
    }
}
