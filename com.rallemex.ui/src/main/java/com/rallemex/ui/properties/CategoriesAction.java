package com.rallemex.ui.properties;

import org.eclipse.jface.action.Action;

/**
 * Toggles the viewer between rows grouped by category and one flat list, both sorted by name.
 */
public class CategoriesAction extends Action {
    private PropertySheetViewer fViewer;

    public CategoriesAction(PropertySheetViewer viewer, String id) {
        super(null, AS_CHECK_BOX);
        setId(id);
        fViewer = viewer;
    }

    public void run() {
        fViewer.setSort(isChecked() ? PropertySheetViewer.S_CATEGORIZED_ALPHABETICAL : PropertySheetViewer.S_ALPHABETICAL);
    }
}
