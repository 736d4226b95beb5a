/*
 * Exercises the Properties view against the example Elements view by feeding synthetic mouse and
 * key events to the PropertyList widget. setUp shows both views and activates the Elements view,
 * so the sheet follows its selection. select then sets a selection, waits for a PropertySheetPage
 * and keeps that page's PropertyList in list, which all row helpers read. A value is edited by
 * clicking its cell, which puts a Text or a drop-down button into the list. rows() renders the
 * list as strings so that whole layouts can be compared at once, and tearDown hides both views.
 */
package com.rallemex.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rallemex.example.ExampleElementsView;
import com.rallemex.example.ExampleElementsView.Element;
import com.rallemex.ui.properties.PropertySheetPage;
import com.rallemex.widget.ColorList;
import com.rallemex.widget.ListItem;
import com.rallemex.widget.PropertyList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.views.properties.PropertySheet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Properties view showing the example's Elements view: rows from the descriptors include,
 * categories and flat, in-place edits, common properties of two elements.
 */
public class PropertySheetTest {
    private ExampleElementsView view;
    private PropertySheet sheet;
    /**
     * Set by select and replaced on each call; the helpers that read it need select to run first.
     */
    private PropertyList list;

    @Before
    public void setUp() throws Exception {
        sheet = (PropertySheet) TestUtil.page().showView(IPageLayout.ID_PROP_SHEET);
        view = (ExampleElementsView) TestUtil.page().showView(ExampleElementsView.ID);
        // Activating the view makes the property sheet take its selection as input.
        TestUtil.page().activate(view);
        // Showing and activating views runs through the event loop, so it is spun before the tests
        // start.
        TestUtil.spin(100);
    }

    @After
    public void tearDown() {
        // A view is null if setUp failed before showing it.
        for (IViewPart part : new IViewPart[] { view, sheet })
            if (part != null)
                TestUtil.page().hideView(part);
        TestUtil.spin(50);
    }

    private void select(Element... elements) {
        view.getViewer().setSelection(new StructuredSelection(elements));
        // The sheet picks up the new selection only through events, so the loop is spun before the
        // page is checked.
        TestUtil.spin(100);
        assertTrue(sheet.getCurrentPage() instanceof PropertySheetPage);
        list = find(PropertyList.class, (Composite) sheet.getCurrentPage().getControl());
    }

    private static <T> T find(Class<T> type, Composite parent) {
        // Each child is checked, then its own subtree, before the next sibling. The first match
        // wins, and null is returned when there is none.
        for (Control c : parent.getChildren()) {
            if (type.isInstance(c))
                return type.cast(c);
            T found = c instanceof Composite ? find(type, (Composite) c) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    /** The visible rows as name=value, categories as [name]. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getItemCount(); i++) {
            ListItem item = list.getItem(i);
            // Column 1 holds the value. For example, a category row gives "[General]" and a
            // property row gives "name=Circle".
            rows.add(item.isCategory() ? "[" + item.getText() + "]" : item.getText() + "=" + item.getText(1));
        }
        return rows;
    }

    private int row(String name) {
        for (int i = 0; i < list.getItemCount(); i++)
            if (name.equals(list.getItem(i).getText()))
                return i;
        // On failure the message lists the rows that are present.
        throw new AssertionError(name + " not in " + rows());
    }

    /** Clicks into the value cell of the row. */
    private void click(String name) {
        // The click point is placed 5 and 2 pixels inside the value cell of column 1.
        Rectangle r = list.getBounds(row(name), 1);
        Event e = new Event();
        // The MouseDown and MouseUp pair, with button 1, acts as a left click.
        e.button = 1;
        e.x = r.x + 5;
        e.y = r.y + 2;
        list.notifyListeners(SWT.MouseDown, e);
        list.notifyListeners(SWT.MouseUp, e);
        TestUtil.spin(50);
    }

    private static void key(Control control, int keyCode, char character) {
        Event e = new Event();
        e.keyCode = keyCode;
        // Both keyCode and character are set, so a listener may read either one.
        e.character = character;
        control.notifyListeners(SWT.KeyDown, e);
        TestUtil.spin(30);
    }

    private Text text() {
        // The in-place editor is a Text inside the list. The result is null while no editor is
        // open.
        return find(Text.class, list);
    }

    @Test
    public void rowsByCategoryAndFlat() {
        select(view.getElements()[0]);
        // In category mode the rows come under their categories. With categories off, the same
        // properties are sorted by name.
        assertEquals("[[General], id=s1, name=Circle, [Layout], position=10, 20, [Style], fill=red, kind=circle]",
                rows().toString());

        PropertySheetPage page = (PropertySheetPage) sheet.getCurrentPage();
        IAction categories = ((ActionContributionItem) page.getSite().getActionBars().getToolBarManager()
                .find("categories")).getAction();
        assertTrue(categories.isChecked());
        // setChecked alone does not switch the mode. run applies the new checked state.
        categories.setChecked(false);
        categories.run();
        try {
            assertEquals("[fill=red, id=s1, kind=circle, name=Circle, position=10, 20]", rows().toString());
            // a composed property expands with '+'
            list.setSelection(row("position"), 0);
            key(list, SWT.KEYPAD_ADD, '+');
            // The '+' key shows the parts of position, x and y, below it.
            assertEquals("[fill=red, id=s1, kind=circle, name=Circle, position=10, 20, x=10, y=20]", rows().toString());
        } finally {
            categories.setChecked(true);
            categories.run();
        }
    }

    /** Clicks into the row's value and presses its drop-down button; answers the drop-down's control. */
    private <T> T dropDown(String name, Class<T> type) {
        click(name);
        // The first Button in the list is the open editor's drop-down button.
        Button button = find(Button.class, list);
        assertTrue(button.isVisible());
        button.notifyListeners(SWT.Selection, new Event());
        TestUtil.spin(100);
        // The drop-down opens in a child shell of the list's shell. Only visible shells are
        // searched.
        for (Shell shell : list.getShell().getShells()) {
            T found = shell.isVisible() ? find(type, shell) : null;
            if (found != null)
                return found;
        }
        throw new AssertionError("no drop-down with a " + type.getSimpleName());
    }

    @Test
    public void editTextAndEnumerationInPlace() {
        Element circle = view.getElements()[0];
        select(circle);
        click("name");
        Text text = text();
        assertTrue(text.isVisible());
        assertEquals("Circle", text.getText());
        text.setText("Disc");
        // Enter commits the typed text to the element.
        key(text, SWT.CR, SWT.CR);
        assertEquals("Disc", circle.getValue("name"));
        assertTrue(rows().contains("name=Disc"));
        // Escape reverts what was typed
        click("name");
        text.setText("Ring");
        // Escape restores the last committed value, and the editor stays open. Enter then commits
        // Disc again, so the name does not change.
        key(text, SWT.ESC, SWT.ESC);
        assertEquals("Disc", text.getText());
        key(text, SWT.CR, SWT.CR);
        assertEquals("Disc", circle.getValue("name"));

        // the enumeration's drop-down lists the choices; picking one writes it
        org.eclipse.swt.widgets.List choices = dropDown("kind", org.eclipse.swt.widgets.List.class);
        assertEquals("[circle, square, triangle]", Arrays.toString(choices.getItems()));
        // Index 2 is triangle, and MouseUp on the list takes the selected choice.
        choices.setSelection(2);
        choices.notifyListeners(SWT.MouseUp, new Event());
        TestUtil.spin(100);
        assertEquals("triangle", circle.getValue("kind"));
        assertTrue(rows().contains("kind=triangle"));
    }

    @Test
    public void editColourFromTheDropDown() {
        Element circle = view.getElements()[0];
        select(circle);
        // the list opens on the row's colour; the swatch right of red is lime
        ColorList colors = dropDown("fill", ColorList.class);
        assertEquals("red", colors.getSelection().getText());
        // Moving right selects the next swatch, and Enter commits it.
        key(colors, SWT.ARROW_RIGHT, '\0');
        key(colors, SWT.CR, SWT.CR);
        // The row labelled fill writes the element's value "color".
        assertEquals("lime", String.valueOf(circle.getValue("color")));
        assertTrue(rows().contains("fill=lime"));
        // the Default item clears the value (where no shell is active, the editor closed with the
        // popup and opens again on a row change)
        click("name");
        // The colour editor closed with its popup, and a click on another row before it opens it
        // again.
        colors = dropDown("fill", ColorList.class);
        assertEquals("lime", colors.getSelection().getText());
        // HOME moves to the first item, the Default entry.
        key(colors, SWT.HOME, '\0');
        key(colors, SWT.CR, SWT.CR);
        assertNull(circle.getValue("color"));
        // A cleared value shows as an empty cell.
        assertTrue(rows().contains("fill="));
    }

    @Test
    public void commonPropertiesOfTwoElements() {
        Element[] elements = view.getElements();
        select(elements[0], elements[2]);
        // Only the rows both elements share appear, so id and kind are missing.
        assertEquals("[[General], name=Circle, [Layout], position=10, 20, [Style], fill=red]", rows().toString());
        click("name");
        text().setText("Both");
        key(text(), SWT.CR, SWT.CR);
        // One edit writes to every selected element.
        assertEquals("Both", elements[0].getValue("name"));
        assertEquals("Both", elements[2].getValue("name"));
    }

    @Test
    public void editAfterArrowKeysGoesToTheSelectedRow() {
        Element square = view.getElements()[1];
        select(square);
        click("name");
        key(text(), SWT.CR, SWT.CR); // nothing typed: the list takes the focus
        // Two steps down from name pass the Layout category row and reach position.
        key(list, SWT.ARROW_DOWN, '\0');
        key(list, SWT.ARROW_DOWN, '\0');
        key(list, SWT.ARROW_RIGHT, '\0'); // expands position
        key(list, SWT.ARROW_RIGHT, '\0'); // to x
        assertEquals("x", list.getItem(list.getSelectionIndex()).getText());
        // The editor moves with the selection and shows x's value, 40.
        assertEquals("40", text().getText());
        text().setText("99");
        key(text(), SWT.CR, SWT.CR);
        assertEquals("99", square.getValue("position.x"));
        // The name is unchanged, so the edit went to x and not to the row clicked first.
        assertEquals("Square", square.getValue("name"));
    }
}
