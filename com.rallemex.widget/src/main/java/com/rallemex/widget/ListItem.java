package com.rallemex.widget;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * A row of a PropertyList: texts for the name (0) and value (1) columns, data slots, an optional
 * image and child rows. It can be built before it is added to a list; once added, changes that
 * alter the rows or their look are shown at once.
 */
public class ListItem {
    private static final ListItem[] EMPTY = new ListItem[0];

    private String[] fTexts = new String[2];
    private Object fData;
    private Object[] fSlots;
    private Image fImage;
    private boolean fCategory;
    private boolean fExpanded;
    private boolean fReadOnly;
    private ListItem fParent;
    private List fItems;
    /** The owning list; set on top-level items only. */
    PropertyList fList;

    public ListItem(String text) {
        fTexts[0] = text;
    }

    public String getText() {
        return fTexts[0];
    }

    public String getText(int column) {
        return fTexts[column];
    }

    public void setText(int column, String text) {
        fTexts[column] = text;
        changed(false);
    }

    public Image getImage() {
        return fImage;
    }

    public void setImage(Image image) {
        fImage = image;
        changed(false);
    }

    public Object getData() {
        return fData;
    }

    public void setData(Object data) {
        fData = data;
    }

    public Object getData(int slot) {
        return fSlots != null && slot < fSlots.length ? fSlots[slot] : null;
    }

    public void setData(int slot, Object data) {
        if (fSlots == null || slot >= fSlots.length) {
            Object[] slots = new Object[Math.max(slot + 1, 12)];
            if (fSlots != null) {
                System.arraycopy(fSlots, 0, slots, 0, fSlots.length);
            }
            fSlots = slots;
        }
        fSlots[slot] = data;
    }

    public boolean isCategory() {
        return fCategory;
    }

    public void setCategory(boolean category) {
        fCategory = category;
    }

    public boolean isReadOnly() {
        return fReadOnly;
    }

    public void setReadOnly(boolean readOnly) {
        fReadOnly = readOnly;
    }

    public boolean isExpanded() {
        return fExpanded;
    }

    /**
     * Rows below a collapsed item disappear from the list; a selected one passes the selection to
     * this item.
     */
    public void setExpanded(boolean expanded) {
        if (fExpanded != expanded) {
            fExpanded = expanded;
            changed(true);
        }
    }

    public ListItem getParent() {
        return fParent;
    }

    public void addItem(ListItem item) {
        if (fItems == null) {
            fItems = new ArrayList(4);
        }
        item.fParent = this;
        fItems.add(item);
        changed(true);
    }

    public void addItems(ListItem[] items) {
        for (int i = 0; i < items.length; i++) {
            addItem(items[i]);
        }
    }

    public ListItem[] getItems() {
        return fItems == null ? EMPTY : (ListItem[]) fItems.toArray(new ListItem[fItems.size()]);
    }

    public int getItemCount() {
        return fItems == null ? 0 : fItems.size();
    }

    /** Depth below the top level: 0 for a top-level item. */
    int getLevel() {
        int level = 0;
        for (ListItem p = fParent; p != null; p = p.fParent) {
            level++;
        }
        return level;
    }

    PropertyList getList() {
        ListItem root = this;
        while (root.fParent != null) {
            root = root.fParent;
        }
        return root.fList;
    }

    private void changed(boolean rows) {
        PropertyList list = getList();
        if (list != null) {
            list.itemChanged(rows);
        }
    }
}
