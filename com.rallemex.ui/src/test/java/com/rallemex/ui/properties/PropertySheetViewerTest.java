/*
 * Checks PropertySheetViewer with one editable property from a small provider. The viewer is built
 * in a shell, sorted by category then name, and shows its description pane. setUp finds the
 * PropertyList and the description StyledText by searching the shell's widget tree. The tests
 * select rows by sending Selection events themselves and check the description text. They also
 * check that a double-click below the rows edits nothing.
 */
package com.rallemex.ui.properties;

import static org.junit.Assert.*;

import com.rallemex.widget.PropertyList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PropertySheetViewerTest {
    private Shell fShell;
    private PropertyList fList;
    private StyledText fDescription;
    private Provider fProvider = new Provider();

    /** One property, "name" in category "General", described as "The element's name". */
    static class Provider implements IPropertyProvider {
        /**
         * Holds the current value: getPropertyValue returns it and setPropertyValue replaces it,
         * so an edit would show here.
         */
        Object fValue = "a";

        public IPropertyDescriptor[] getPropertyDescriptors() {
            return new IPropertyDescriptor[] { new SimplePropertyDescriptor("name", "General", "name", "The element's name") };
        }

        public IConverter getConverter(Object id) {
            return null;
        }

        public Object getPropertyValue(Object id) {
            return fValue;
        }

        public boolean isPropertyEditable(Object id) {
            return true;
        }

        public void setPropertyValue(Object id, Object value) {
            fValue = value;
        }

        public boolean isPropertyResettable(Object id) {
            return false;
        }

        public void resetPropertyValue(Object id) {
        }

        public Object[] getChoiceOfValues(Object id) {
            return null;
        }
    }

    @Before
    public void setUp() {
        fShell = new Shell();
        PropertySheetViewer viewer = new PropertySheetViewer(SWT.NONE);
        // Categorized sorting puts the "General" category row before its property row.
        viewer.setSort(PropertySheetViewer.S_CATEGORIZED_ALPHABETICAL);
        viewer.createControl(fShell);
        viewer.setDescriptionVisible(true);
        // Input is set after the description pane is made visible, so the pane exists when the
        // rows are filled.
        viewer.setInput(fProvider);
        fList = find(PropertyList.class, fShell);
        fDescription = find(StyledText.class, fShell);
    }

    @After
    public void tearDown() {
        fShell.dispose();
    }

    /**
     * Searches depth first and returns the first control of the type, or null when none is found.
     */
    private static <T> T find(Class<T> type, Composite parent) {
        for (Control c : parent.getChildren()) {
            T found = type.isInstance(c) ? type.cast(c) : c instanceof Composite ? find(type, (Composite) c) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    private void select(int index) {
        // setSelection alone sends no event to the viewer, so the Selection event is sent by hand.
        fList.setSelection(index, 0);
        fList.notifyListeners(SWT.Selection, new Event());
    }

    @Test
    public void descriptionPaneShowsTheSelectedProperty() {
        assertEquals("General", fList.getItem(0).getText());
        // Row 0 is the category and row 1 is the "name" property, whose description must show in
        // the pane.
        select(1);
        assertEquals("The element's name", fDescription.getText());
    }

    @Test
    public void doubleClickBelowTheRowsWithACategorySelectedEditsNothing() {
        select(0);
        Event e = new Event();
        // y = 1000 lies below every row in the list.
        e.y = 1000;
        fList.notifyListeners(SWT.MouseDoubleClick, e);
        // The value is still "a", so no editor opened and nothing was written.
        assertEquals("a", fProvider.fValue);
    }
}
