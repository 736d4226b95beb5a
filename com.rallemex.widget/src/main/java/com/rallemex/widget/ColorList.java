package com.rallemex.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * A drop-down colour chooser: a "Default" row, the named colours as a grid of swatches and a
 * "Custom..." row. Each item's data is its {@link Colors.NamedColor}; the two rows carry the
 * {@link #DEFAULT_ITEM} and {@link #CUSTOM_ITEM} instances, which callers compare by identity.
 */
public class ColorList extends CList {
    public static final Colors.NamedColor DEFAULT_ITEM = new Colors.NamedColor("Default", -1);
    public static final Colors.NamedColor CUSTOM_ITEM = new Colors.NamedColor("Custom...", -1);

    private static final int CELL = 18;
    private static final int MARGIN = 3;

    public ColorList(Composite parent, int style) {
        super(parent, style);
        fColumnCount = 8;
        setShowToolTip(true);
    }

    public void addDefaultItems() {
        addColor(DEFAULT_ITEM);
        for (Colors.NamedColor color : Colors.COLORS) {
            addColor(color);
        }
        addColor(CUSTOM_ITEM);
    }

    /**
     * Selects the item of that colour: the row for DEFAULT_ITEM or CUSTOM_ITEM, else the swatch of
     * the same value; nothing when no swatch has it.
     */
    public void setSelection(Colors.NamedColor color) {
        int index = -1;
        for (int i = 0; i < fItemCount && index == -1; i++) {
            Colors.NamedColor c = (Colors.NamedColor) fItems[i].getData();
            if (c == color || (color != null && !isRow(c) && c.getValue() == color.getValue())) {
                index = i;
            }
        }
        setSelection(index, false);
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        GC gc = new GC(this);
        int width = fColumnCount * CELL;
        for (int i = 0; i < fItemCount; i++) {
            if (isRow((Colors.NamedColor) fItems[i].getData())) {
                width = Math.max(width, gc.stringExtent(fItems[i].getText()).x + 2 * MARGIN);
            }
        }
        int height = arrange(0, 0, width, rowHeight(gc), false);
        gc.dispose();
        int bw = 2 * getBorderWidth() + 2 * MARGIN;
        return new Point((wHint == SWT.DEFAULT ? width : wHint) + bw, (hHint == SWT.DEFAULT ? height : hHint) + bw);
    }

    @Override
    protected void doLayout() {
        Rectangle area = getClientArea();
        GC gc = new GC(this);
        int rowHeight = rowHeight(gc);
        gc.dispose();
        arrange(area.x + MARGIN, area.y + MARGIN, area.width - 2 * MARGIN, rowHeight, true);
    }

    @Override
    protected void drawItem(GC gc, int index) {
        CItem item = getItem(index);
        Colors.NamedColor color = (Colors.NamedColor) item.getData();
        Rectangle r = item.getBounds(false);
        if (isRow(color)) {
            Point size = gc.stringExtent(item.getText());
            gc.drawString(item.getText(), r.x + (r.width - size.x) / 2, r.y + (r.height - size.y) / 2, true);
        } else {
            gc.setBackground(new Color(color.getRGB()));
            gc.fillRectangle(r.x + 3, r.y + 3, r.width - 6, r.height - 6);
            gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
            gc.drawRectangle(r.x + 3, r.y + 3, r.width - 7, r.height - 7);
        }
    }

    private void addColor(Colors.NamedColor color) {
        CItem item = new CItem(color.toString());
        item.setData(color);
        addItem(item);
    }

    private static boolean isRow(Colors.NamedColor color) {
        return color == DEFAULT_ITEM || color == CUSTOM_ITEM;
    }

    private static int rowHeight(GC gc) {
        return gc.getFontMetrics().getHeight() + 6;
    }

    /**
     * Places the items (when apply is set) from x, y down: a full row for each of DEFAULT_ITEM and
     * CUSTOM_ITEM and the swatches fColumnCount a row; returns the height used.
     */
    private int arrange(int x, int y, int width, int rowHeight, boolean apply) {
        int col = 0, top = y;
        for (int i = 0; i < fItemCount; i++) {
            Rectangle r = fItems[i].getBounds(false);
            boolean row = isRow((Colors.NamedColor) fItems[i].getData());
            if (row && col != 0) {
                col = 0;
                y += CELL;
            }
            if (apply) {
                r.x = row ? x : x + col * CELL;
                r.y = y;
                r.width = row ? width : CELL;
                r.height = row ? rowHeight : CELL;
            }
            if (row) {
                y += rowHeight;
            } else if (++col == fColumnCount) {
                col = 0;
                y += CELL;
            }
        }
        return (col != 0 ? y + CELL : y) - top;
    }
}
