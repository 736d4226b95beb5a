/*
 * Drives a ColorList with synthetic events sent straight to its listeners on a fresh shell. Each
 * test builds the list with its default items at preferred size, and a Selection listener records
 * the selected item's data, so fPicks lists the picks in order. The tests check selection by value
 * and by click, keyboard movement that does not pick, Enter and space picking, and a CPicker that
 * opens the list in a popup, reports the pick and closes it.
 */
package com.rallemex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.CPopup;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ColorListTest {
    private Shell fShell;
    private ColorList fList;
    /**
     * One entry per SWT.Selection, the selected item's data at that moment.
     */
    private final List<Object> fPicks = new ArrayList<>();

    @Before
    public void setUp() {
        fShell = new Shell(Display.getDefault());
        fList = new ColorList(fShell, SWT.NONE);
        fList.addDefaultItems();
        // Sized to its preferred size so every item gets room to be laid out.
        fList.setSize(fList.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        fList.addListener(SWT.Selection, e -> fPicks.add(fList.getSelection().getData()));
    }

    @After
    public void tearDown() {
        fShell.dispose();
    }

    private void mouse(int type, Point p) {
        Event e = new Event();
        e.button = 1;
        e.x = p.x;
        e.y = p.y;
        // No real input is involved; only the list's own listeners see the event.
        fList.notifyListeners(type, e);
    }

    private void key(int keyCode, char character) {
        Event e = new Event();
        e.keyCode = keyCode;
        e.character = character;
        fList.notifyListeners(SWT.KeyDown, e);
    }

    private Point centre(int index) {
        mouse(SWT.MouseMove, new Point(-1, -1)); // lays the items out
        Rectangle r = fList.getItem(index).getBounds(false);
        return new Point(r.x + r.width / 2, r.y + r.height / 2);
    }

    @Test
    public void selectionByValueAndByClick() {
        // setSelection by value selects the item holding an equal colour; a value with no item
        // clears the selection, and none of these calls is a pick.
        fList.setSelection(ColorList.DEFAULT_ITEM);
        assertSame(ColorList.DEFAULT_ITEM, fList.getSelection().getData());
        fList.setSelection(new Colors.NamedColor(null, 0xFF0000));
        assertSame(Colors.getColor(0xFF0000), fList.getSelection().getData());
        fList.setSelection(new Colors.NamedColor(null, 0x123456));
        assertNull(fList.getSelection());
        assertTrue(fPicks.isEmpty());

        // a pick needs press and release on the same item; picking fires even if unchanged
        mouse(SWT.MouseDown, centre(0));
        mouse(SWT.MouseUp, centre(1));
        assertTrue(fPicks.isEmpty());
        // A press and release on item 10 picks it.
        mouse(SWT.MouseDown, centre(10));
        mouse(SWT.MouseUp, centre(10));
        mouse(SWT.MouseDown, centre(10));
        mouse(SWT.MouseUp, centre(10));
        assertEquals(List.of(Colors.getColor(0xFF0000), Colors.getColor(0xFF0000)), fPicks);
        mouse(SWT.MouseDown, centre(17));
        mouse(SWT.MouseUp, centre(17));
        // Item 17 is the last one and carries CUSTOM_ITEM.
        assertSame(ColorList.CUSTOM_ITEM, fPicks.get(2));
    }

    @Test
    public void keysMoveWithoutPickingAndReturnPicks() {
        key(SWT.ARROW_RIGHT, '\0');
        // Right with no selection lands on the default item.
        assertSame(ColorList.DEFAULT_ITEM, fList.getSelection().getData());
        key(SWT.ARROW_LEFT, '\0');
        assertEquals(0, fList.fSelectedIndex);
        // down goes to the nearest item of the next row: default row, olive (col 3), yellow, custom
        int[] down = {4, 12, 17, 17};
        for (int expected : down) {
            key(SWT.ARROW_DOWN, '\0');
            assertEquals(expected, fList.fSelectedIndex);
        }
        // Up from the custom item returns to item 12.
        key(SWT.ARROW_UP, '\0');
        assertEquals(12, fList.fSelectedIndex);
        key(SWT.ARROW_RIGHT, '\0');
        assertEquals(13, fList.fSelectedIndex);
        key(SWT.HOME, '\0');
        assertEquals(0, fList.fSelectedIndex);
        key(SWT.END, '\0');
        assertEquals(17, fList.fSelectedIndex);
        assertTrue(fPicks.isEmpty());
        // Enter and space each pick the current item, giving two identical picks.
        key(SWT.CR, '\r');
        key(0, ' ');
        assertEquals(List.of(ColorList.CUSTOM_ITEM, ColorList.CUSTOM_ITEM), fPicks);
    }

    @Test
    public void pickerOpensPopupAndReportsPick() {
        final List<String> calls = new ArrayList<>();
        CPicker picker = new CPicker(fShell, SWT.NONE) {
            ColorList list;

            protected void onPaint(Event event) {
            }

            protected CPopup createPopup(Composite parent, int style) {
                list = new ColorList(parent, style);
                list.addDefaultItems();
                return list;
            }

            protected void onSelectionChanged() {
                calls.add(String.valueOf(list.getSelection().getData()) + " " + getStatus());
            }
        };
        picker.setSize(20, 20);
        Event e = new Event();
        e.button = 1;
        picker.notifyListeners(SWT.MouseDown, e);
        // Bit 2 of the status is set while the popup is open.
        assertEquals(2, picker.getStatus() & 2);
        Shell popup = fShell.getShells()[0];
        assertTrue(popup.isVisible());
        ((ColorList) popup.getChildren()[0]).setSelection(10, true);
        // The callback ran once, before the status bit was cleared.
        assertEquals(List.of("red 2"), calls);
        assertTrue(popup.isDisposed());
        assertEquals(0, picker.getStatus() & 2);
    }
}
