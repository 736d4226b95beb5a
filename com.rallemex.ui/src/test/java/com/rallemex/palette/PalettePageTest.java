/*
 * Drives a palette view page through real SWT widgets. A two-category palette is read from XML and
 * shown in a PropertyList. The test simulates mouse clicks on its rows and records what a
 * PaletteSupport hears. It then checks that the expanded and selected state survives a rebuild and
 * comes back when a new page is created from a saved PaletteState. The page gets its palette and
 * state before createControl, and saveState runs before dispose so the second page can restore
 * from the same state.
 */
package com.rallemex.palette;

import static org.junit.Assert.assertEquals;

import com.rallemex.ui.palette.PaletteViewPage;
import com.rallemex.widget.PropertyList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

public class PalettePageTest {
    private Shell fShell;

    @After
    public void tearDown() {
        if (fShell != null)
            fShell.dispose();
    }

    /**
     * Lists each row's text in order and marks the selected row with a trailing "*", so expansion
     * and selection can be checked in one string.
     */
    private static String rows(PropertyList list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getItemCount(); i++)
            rows.add(list.getItem(i).getText() + (i == list.getSelectionIndex() ? "*" : ""));
        return rows.toString();
    }

    /**
     * Sends each event type in turn to the list, aimed at the horizontal middle of the row and one
     * pixel below its top so the point falls inside the row.
     */
    private static void click(PropertyList list, int index, int... types) {
        Rectangle row = list.getBounds(index, 0);
        for (int type : types) {
            Event event = new Event();
            event.x = row.x + row.width / 2;
            event.y = row.y + 1;
            event.button = 1;
            list.notifyListeners(type, event);
        }
    }

    @Test
    public void pageShowsStateAndAppliesSnippets() throws IOException {
        // Two categories, A with a1 and a2 and B with b1, give five rows when both categories are
        // expanded.
        Palette palette = new PaletteReader().read(new ByteArrayInputStream(("<palette>"
                + "<category label='A'><snippet label='a1'>x</snippet><snippet label='a2'>y</snippet></category>"
                + "<category label='B'><snippet label='b1'>z</snippet></category></palette>")
                .getBytes(StandardCharsets.UTF_8)), null, null);
        PaletteState state = new PaletteState();
        PaletteViewPage page = new PaletteViewPage("test");
        page.setPalette(palette, state); // before the control exists, as the view does
        fShell = new Shell(Display.getDefault());
        fShell.setSize(200, 400);
        page.createControl(fShell);
        PropertyList list = (PropertyList) page.getControl();
        list.setSize(200, 400);
        // Both categories start expanded and nothing is selected.
        assertEquals("[A, a1, a2, B, b1]", rows(list));

        List<String> heard = new ArrayList<>();
        PaletteSupport support = new PaletteSupport() {
            protected void onApplySnippet(PaletteSnippet snippet) {
                heard.add("apply " + snippet.toSource());
            }

            protected void onSnippetChanged(PaletteSnippet snippet) {
                heard.add("select " + (snippet == null ? null : snippet.getLabel()));
            }
        };
        // Attaching the page as provider routes its selection and apply events to the two
        // overridden methods.
        support.setPaletteProvider(page);
        // Row 2 is snippet a2. The clicks select it and the double-click applies it, giving
        // "select a2" and then "apply y".
        click(list, 2, SWT.MouseDown, SWT.MouseUp, SWT.MouseDoubleClick);
        click(list, 3, SWT.MouseDown, SWT.MouseUp, SWT.MouseDoubleClick); // a category folds, nothing applied
        assertEquals("[select a2, apply y, select null]", heard.toString());
        // Clicking category B reports a null snippet, and its double-click folds it, so b1
        // disappears and B stays selected.
        assertEquals("[A, a1, a2, B*]", rows(list));

        // a rebuild keeps the state; a saved state comes back with a new page
        list.getItem(0).setExpanded(false);
        list.getItem(1).setExpanded(true);
        page.setInput(palette.getCategories());
        // With A folded and B expanded, setInput rebuilds the rows but keeps that state: A's
        // snippets are hidden and b1 shows.
        assertEquals("[A, B*, b1]", rows(list));
        page.setSnippet(palette.getCategories().get(0).getSnippets().get(0));
        // Selecting a1 expands A again and marks a1, while B stays expanded.
        assertEquals("[A, a1*, a2, B, b1]", rows(list));
        page.saveState(state);
        page.dispose();
        support.setPaletteProvider(null);

        page = new PaletteViewPage("test");
        page.setPalette(palette, state);
        page.createControl(fShell);
        // The second page gets no selection or expansion changes of its own, so this row list can
        // only come from the state saved by the first page.
        assertEquals("[A, a1*, a2, B, b1]", rows((PropertyList) page.getControl()));
    }
}
