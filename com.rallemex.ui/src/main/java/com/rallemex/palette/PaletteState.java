package com.rallemex.palette;

import com.rallemex.widget.ListItem;
import com.rallemex.widget.PropertyList;

import java.util.HashMap;
import java.util.Map;

/**
 * The view state of a palette page: which categories are expanded and which row is selected, at
 * which distance from the top row. Rows are kept by label, so a state outlives its page and
 * applies to a palette read again.
 */
public class PaletteState {
    private final Map<String, Boolean> fExpanded = new HashMap<>();
    private String fCategory;
    private String fSnippet;
    private int fOffset;

    void save(PropertyList list) {
        ListItem[] categories = list.getItems();
        for (int i = 0; i < categories.length; i++)
            fExpanded.put(categories[i].getText(), Boolean.valueOf(categories[i].isExpanded()));
        int index = list.getSelectionIndex();
        ListItem item = list.getItem(index);
        ListItem category = item == null || item.getParent() == null ? item : item.getParent();
        fCategory = category == null ? null : category.getText();
        fSnippet = item == category ? null : item.getText();
        fOffset = index - list.getOffset();
    }

    /**
     * Categories never seen before show expanded.
     */
    boolean isExpanded(String category) {
        Boolean expanded = fExpanded.get(category);
        return expanded == null || expanded.booleanValue();
    }

    void restoreSelection(PropertyList list) {
        ListItem[] categories = list.getItems();
        for (int i = 0; i < categories.length; i++) {
            if (fCategory == null || !fCategory.equals(categories[i].getText()))
                continue;
            ListItem target = categories[i];
            ListItem[] snippets = target.isExpanded() ? target.getItems() : new ListItem[0];
            for (int j = 0; fSnippet != null && j < snippets.length; j++) {
                if (fSnippet.equals(snippets[j].getText())) {
                    target = snippets[j];
                    break;
                }
            }
            list.setSelection(target, fOffset);
            return;
        }
    }
}
