/*
 * Checks PartForm, which places parts in panes split by sashes, stacks parts as tabs in one pane,
 * and can maximize one part. Each test builds a fresh form in a shell with FillLayout and disposes
 * the shell afterwards. Parts are added by side or relative to another part. The tests then check
 * activation, focus, pane bounds, tab order, sash dragging, maximizing and preferred size.
 */
package com.rallemex.ui.part;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PartFormTest {
    private Shell fShell;
    private PartForm fForm;

    @Before
    public void setUp() {
        fShell = new Shell(Display.getDefault());
        fShell.setLayout(new FillLayout());
        fForm = new PartForm(fShell);
    }

    @After
    public void tearDown() {
        fShell.dispose();
    }

    /**
     * The control is created as a child of the form, and the null last argument is passed straight
     * to PartAdapter.
     */
    private PartAdapter part(String title) {
        return new PartAdapter(new Composite(fForm, SWT.NONE), title, null);
    }

    private Rectangle bounds(IPart part) {
        return fForm.findPartPane(part).getBounds();
    }

    @Test
    public void laysOutPanesTabsSashAndMaximize() {
        // CENTER holds a, TOP takes b and LEFT takes c; d and e join a's pane after and before it.
        PartAdapter a = part("a"), b = part("b"), c = part("c"), d = part("d"), e = part("e");
        fForm.addPart(a, PartContext.CENTER);
        fForm.addPart(b, PartContext.TOP);
        fForm.addPart(c, PartContext.LEFT);
        fForm.addPart(d, a, PartContext.AFTER);
        fForm.addPart(e, a, PartContext.BEFORE);
        List<IPart> activated = new ArrayList<>();
        fForm.addPartListener(part -> activated.add(part));
        // Each showPart activates its part, so a, shown last, ends up active and is the last part
        // the listener heard about.
        for (IPart p : new IPart[] { c, b, d, a })
            fForm.showPart(p);
        assertEquals(a, fForm.getActivePart());
        assertEquals(a, activated.get(activated.size() - 1));
        assertTrue(fForm.getActivePane().isFocused());
        assertFalse(fForm.findPartPane(b).isFocused());

        fShell.setSize(400, 300);
        Rectangle area = fForm.getClientArea();
        // TOP takes half the height, LEFT half the width of the rest; sashes are 3 pixels
        int top = area.height / 2, left = area.width / 2, rest = area.height - top - 3;
        assertEquals(new Rectangle(0, 0, area.width, top), bounds(b));
        assertEquals(new Rectangle(0, top + 3, left, rest), bounds(c));
        assertEquals(new Rectangle(left + 3, top + 3, area.width - left - 3, rest), bounds(a));

        // d after a, e before it: three tabs in one pane, which take room below the part
        PartPane pane = fForm.findPartPane(a);
        assertSame(pane, fForm.findPartPane(d));
        // Tab order follows the insertion positions: e before a, then a, then d after a.
        assertArrayEquals(new IPart[] { e, a, d }, java.util.Arrays.copyOf(pane.fChildren, 3));
        Rectangle client = a.getControl().getBounds();
        // The part's control loses the tab strip height plus 2 pixels, so with rest 147 it would
        // be 145 minus tabHeight tall.
        assertEquals(rest - 2 - fForm.tabHeight, client.height);
        assertTrue(a.getControl().getVisible());
        // Only the selected tab's control is visible; d shares the pane but stays hidden.
        assertFalse(d.getControl().getVisible());

        // dragging the TOP sash down by 50 pixels
        Sash sash = null;
        // The TOP split is the only horizontal sash here, so the loop finds the one between b and
        // the rest.
        for (Control child : fForm.getChildren())
            if (child instanceof Sash && (child.getStyle() & SWT.HORIZONTAL) != 0)
                sash = (Sash) child;
        assertEquals(top, sash.getBounds().y);
        Event event = new Event();
        event.y = top + 50;
        sash.notifyListeners(SWT.Selection, event);
        // The delta of 2 allows for rounding when the form turns the sash position into a split.
        assertEquals(top + 50, bounds(b).height, 2);

        fForm.setMaximizedPart(c);
        // The maximized part fills the whole client area and the other panes get zero width.
        assertEquals(area, bounds(c));
        assertEquals(0, bounds(b).width);
        fForm.setMaximizedPart(null);
        // Clearing the maximized part restores the earlier split, so c is again left pixels wide.
        assertEquals(left, bounds(c).width);
    }

    /**
     * Adding b before the selected part a must not change the selection, so the pane's title stays
     * "a".
     */
    @Test
    public void partAddedBeforeTheSelectedOneLeavesItSelected() {
        PartAdapter a = part("a"), b = part("b");
        fForm.addPart(a, PartContext.CENTER);
        fForm.showPart(a);
        fForm.addPart(b, a, PartContext.BEFORE);
        PartPane pane = fForm.findPartPane(a);
        assertSame(a, pane.getSelection());
        assertEquals("a", pane.getTitle());
    }

    @Test
    public void emptyFormCanBePacked() {
        fShell.pack();
        // With no parts the preferred size is zero, and a width hint of 50 is returned as the
        // width.
        assertEquals(new Point(0, 0), fForm.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        assertEquals(new Point(50, 0), fForm.computeSize(50, SWT.DEFAULT));
    }

    @Test
    public void preferredSizeAddsAlongTheSplit() {
        fForm.addPart(part("a"), PartContext.CENTER);
        fForm.addPart(part("b"), PartContext.BOTTOM);
        // A bare PartPane measured on its own gives the size of one pane, used as the unit for the
        // two expected sizes.
        Point one = new PartPane(fForm, false).computeSize(SWT.DEFAULT, SWT.DEFAULT, false);
        // A BOTTOM split stacks the two panes, so the heights add up plus one sash and the width
        // stays that of one pane.
        assertEquals(new Point(one.x, 2 * one.y + PartContext.SASH_WIDTH), fForm.computeSize(SWT.DEFAULT, SWT.DEFAULT));

        fForm.removeAll();
        fForm.addPart(part("a"), PartContext.CENTER);
        fForm.addPart(part("b"), PartContext.RIGHT);
        // A RIGHT split puts the panes side by side, so the widths add up plus one sash.
        assertEquals(new Point(2 * one.x + PartContext.SASH_WIDTH, one.y), fForm.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }
}
