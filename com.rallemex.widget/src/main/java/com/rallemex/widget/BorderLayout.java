/*
 * Registration stores a region and size pair for each control; computeSize sums those pairs into a
 * preferred size, and layout cuts each edge control off the remaining client area in the order of
 * registration, so an earlier top control sits above a later one.
 */
package com.rallemex.widget;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * Lays out controls in regions: 0 the centre, which takes the room left over, 1 top, 2 bottom,
 * 3 left and 4 right. An edge control gets its given size, or its preferred size, across the edge.
 * Hidden controls take no room.
 */
public class BorderLayout extends Layout {
    /**
     * Flat list of pairs: an int[] of region and size at each even index, then its Control, so
     * every loop steps by two.
     */
    private List fControls = new ArrayList();

    public void attach(Composite composite) {
        composite.setLayout(this);
    }

    public void addLayoutControl(Control control, int region) {
        addLayoutControl(control, region, SWT.DEFAULT);
    }

    public void addLayoutControl(Control control, int region, int size) {
        fControls.add(new int[] {region, size});
        fControls.add(control);
    }

    /** The size of an edge control across its edge. */
    private int getSize(Control control, int region, int size, boolean flush) {
        if (size != SWT.DEFAULT) {
            return size;
        }
        Point p = control.computeSize(SWT.DEFAULT, SWT.DEFAULT, flush);
        // Top and bottom (regions 1 and 2) use the preferred height, left and right the preferred
        // width; region 0 never reaches this call.
        return region <= 2 ? p.y : p.x;
    }

    protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
        int w = 0, h = 0, cw = 0, ch = 0;
        for (int i = 0; i < fControls.size(); i += 2) {
            int[] r = (int[]) fControls.get(i);
            Control c = (Control) fControls.get(i + 1);
            if (c.isDisposed() || !c.getVisible()) {
                continue;
            }
            // A later visible centre control overwrites an earlier one, so only the last counts.
            if (r[0] == 0) {
                Point p = c.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
                cw = p.x;
                ch = p.y;
            } else if (r[0] <= 2) {
                h += getSize(c, r[0], r[1], flushCache);
            } else {
                w += getSize(c, r[0], r[1], flushCache);
            }
        }
        // A hint replaces the whole computed dimension; without hints a 20-high top, a 30-wide
        // left and a 100 by 50 centre give 130 by 70.
        return new Point(wHint != SWT.DEFAULT ? wHint : w + cw, hHint != SWT.DEFAULT ? hHint : h + ch);
    }

    protected void layout(Composite composite, boolean flushCache) {
        Rectangle area = composite.getClientArea();
        Control center = null;
        for (int i = 0; i < fControls.size(); i += 2) {
            int[] r = (int[]) fControls.get(i);
            Control c = (Control) fControls.get(i + 1);
            if (c.isDisposed() || !c.getVisible()) {
                continue;
            }
            // Clamping to what is left keeps the area from going negative: a 40-high top in a
            // 30-high area gets 30 and leaves height 0.
            int size = r[0] == 0 ? 0 : Math.min(getSize(c, r[0], r[1], flushCache), r[0] <= 2 ? area.height : area.width);
            switch (r[0]) {
                case 0 :
                    center = c;
                    break;
                case 1 :
                    c.setBounds(area.x, area.y, area.width, size);
                    area.y += size;
                    area.height -= size;
                    break;
                case 2 :
                    // Shrink first, then place at the new bottom, so a later bottom control stacks
                    // above an earlier one.
                    area.height -= size;
                    c.setBounds(area.x, area.y + area.height, area.width, size);
                    break;
                case 3 :
                    c.setBounds(area.x, area.y, size, area.height);
                    area.x += size;
                    area.width -= size;
                    break;
                // Any region other than 0 to 3 lands here and is placed as a right control.
                default :
                    area.width -= size;
                    c.setBounds(area.x + area.width, area.y, size, area.height);
                    break;
            }
        }
        // The centre is placed only after every edge, wherever it was registered, so it gets the
        // area all edges left.
        if (center != null) {
            center.setBounds(area);
        }
    }
}
