package com.rallemex.widget;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Paints one cell of a ListItem in place of its text. A PropertyList looks for the drawer of column
 * c in the item's data slot c. The GC comes with the row's colours and font set.
 */
public interface IOwnerDraw {
    public void draw(GC gc, ListItem item, int column, Rectangle bounds);
}
