package com.rallemex.widget;

import org.eclipse.swt.graphics.Rectangle;

/**
 * An entry of a {@link CList}: text, data, a type of bit flags whose meaning the list subclass
 * defines, and the bounds the list lays the entry out at.
 */
public class CItem {
    private final Rectangle fBounds = new Rectangle(0, 0, 0, 0);
    private String fText;
    private Object fData;
    private int fType;

    public CItem() {
    }

    public CItem(String text) {
        fText = text;
    }

    public String getText() {
        return fText;
    }

    public Object getData() {
        return fData;
    }

    public void setData(Object data) {
        fData = data;
    }

    public int getType() {
        return fType;
    }

    public void setType(int type) {
        fType = type;
    }

    /**
     * Bounds in list coordinates. With <code>copy</code> false the item's own rectangle is
     * returned, which the list's layout writes into.
     */
    public Rectangle getBounds(boolean copy) {
        return copy ? new Rectangle(fBounds.x, fBounds.y, fBounds.width, fBounds.height) : fBounds;
    }
}
