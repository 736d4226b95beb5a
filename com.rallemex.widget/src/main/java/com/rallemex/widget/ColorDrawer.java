package com.rallemex.widget;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Draws a colour value as a swatch followed by its text. The colour is the item's data when that
 * is a {@link Colors.NamedColor}, else the column's text read by {@link Colors#rgb(String)}; a
 * value with no colour shows its text alone. Stateless, so one instance may serve every row.
 */
public class ColorDrawer implements IOwnerDraw {

    public void draw(GC gc, ListItem item, int column, Rectangle bounds) {
        Object value = item.getData();
        String text = item.getText(column) == null ? "" : item.getText(column);
        int rgb = value instanceof Colors.NamedColor ? ((Colors.NamedColor) value).getValue() : Colors.rgb(text);
        int x = bounds.x;
        if (rgb != -1) {
            int size = Math.max(bounds.height - 6, 4);
            int y = bounds.y + (bounds.height - size) / 2;
            Color background = gc.getBackground();
            gc.setBackground(new Color((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF));
            gc.fillRectangle(x, y, size, size);
            gc.setBackground(background);
            gc.drawRectangle(x, y, size - 1, size - 1);
            x += size + 4;
        }
        int y = bounds.y + (bounds.height - gc.getFontMetrics().getHeight()) / 2;
        gc.drawString(UIUtils.shortenText(gc, text, bounds.x + bounds.width - x), x, y, true);
    }
}
