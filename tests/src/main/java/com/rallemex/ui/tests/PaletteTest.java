/*
 * Drives the Palette view for the example editor, through the contributed palette, category edits,
 * snippet insertion, saving on close and reloading. Menu actions open modal dialogs, so whenDialog
 * polls on a UI timer for a dialog by title, runs a handler on it and closes it. It must be armed
 * before runMenu triggers the action. runMenu simulates hovering a row and opening the context
 * menu, and find walks the widget tree depth first. The saved palette file in the plugin's state
 * location is deleted after each test and at the start of both tests, so the contributions are
 * loaded rather than an earlier save.
 */
package com.rallemex.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.rallemex.palette.Palette;
import com.rallemex.palette.PaletteCategory;
import com.rallemex.palette.PaletteReader;
import com.rallemex.palette.PaletteSnippet;
import com.rallemex.palette.PaletteState;
import com.rallemex.ui.internal.UIPlugin;
import com.rallemex.ui.palette.PaletteViewPage;
import com.rallemex.ui.palette.PaletteViewer;
import com.rallemex.ui.util.ExtensionReader;
import com.rallemex.widget.PropertyList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.After;
import org.junit.Test;

/**
 * The Palette view with the example editor: contributed palette, category actions, snippet
 * insertion by double-click and the saved palette.
 */
public class PaletteTest {
    private static final String VIEW_ID = "com.rallemex.ui.views.palette";
    private static final String EDITOR_ID = "com.rallemex.example.editor";

    /**
     * Records the OK button's state for each name typed into the New Category dialog. JUnit
     * creates a new test instance per method, so the list starts empty.
     */
    private final List<String> fSeen = new ArrayList<>();

    @After
    public void tearDown() {
        IViewPart view = TestUtil.page().findView(VIEW_ID);
        if (view != null)
            TestUtil.page().hideView(view);
        TestUtil.closeAll();
        savedPalette().delete();
    }

    private static File savedPalette() {
        return UIPlugin.getDefault().getStateLocation().append(EDITOR_ID + ".xml").toFile();
    }

    @Test
    public void paletteOfTheExampleEditor() throws Exception {
        savedPalette().delete();
        IFile file = TestUtil.project("paletteTest").getFile("a.rxt");
        file.create(new ByteArrayInputStream("hello\n".getBytes()), true, null);
        IEditorPart editor = TestUtil.openEditor(file);
        PaletteViewer view = (PaletteViewer) TestUtil.page().showView(VIEW_ID);
        // A short spin lets the view build its page for the active editor.
        TestUtil.spin(100);
        PaletteViewPage page = (PaletteViewPage) view.getCurrentPage();
        PropertyList list = (PropertyList) page.getControl();

        // the contributed include: translated labels, icons from its image provider
        assertEquals("[Text, Heading, To-do note, Blocks, Note block, Horizontal rule]", rows(list));
        // Row 1, Heading, must carry an image from the image provider.
        assertNotNull(list.getItem(1).getImage());

        // add a category: empty and duplicate names are refused
        whenDialog("New Category", shell -> {
            // The name field is the first editable Text; read-only texts are skipped.
            Text text = (Text) find(shell, c -> c instanceof Text && (c.getStyle() & SWT.READ_ONLY) == 0);
            Button ok = okButton(shell);
            // "Text" duplicates an existing category, "" is empty and "Extra" is new, which gives
            // false, false and true for OK.
            for (String name : new String[] { "Text", "", "Extra" }) {
                text.setText(name);
                fSeen.add(name + ":" + ok.isEnabled());
            }
            // Pressing OK with "Extra" in the field adds the category at the end of the list.
            ok.notifyListeners(SWT.Selection, new Event());
        });
        runMenu(list, -1, "Add &Category...");
        assertEquals("[Text:false, :false, Extra:true]", fSeen.toString());
        assertEquals("Extra", list.getItem(list.getItemCount() - 1).getText());

        // remove the category under the mouse, confirmed
        whenDialog("Confirm Delete", shell -> okButton(shell).notifyListeners(SWT.Selection, new Event()));
        // Row 0 is the Text category, so it goes together with its two snippet rows, leaving
        // Blocks first.
        runMenu(list, 0, "&Remove");
        assertEquals("[Blocks, Note block, Horizontal rule, Extra]", rows(list));

        // double-click on a snippet inserts it at the editor's caret
        ITextEditor textEditor = (ITextEditor) editor;
        textEditor.selectAndReveal(0, 0);
        // After the removal, row 2 is Horizontal rule, and the events aim at the centre of that
        // row.
        Rectangle row = list.getBounds(2, 0);
        // Down, up, then double-click is the sequence a real double-click produces.
        for (int type : new int[] { SWT.MouseDown, SWT.MouseUp, SWT.MouseDoubleClick }) {
            Event event = new Event();
            event.x = row.x + row.width / 2;
            event.y = row.y + row.height / 2;
            event.button = 1;
            list.notifyListeners(type, event);
        }
        IDocument document = textEditor.getDocumentProvider().getDocument(editor.getEditorInput());
        assertEquals("----------------------------------------hello\n", document.get());

        // closing the view saves the palette, which is read back in place of the contributions
        TestUtil.page().hideView(view);
        assertTrue(savedPalette().isFile());
        Palette saved = ExtensionReader.getPalette(EDITOR_ID);
        List<String> labels = new ArrayList<>();
        for (PaletteCategory category : saved.getCategories())
            labels.add(category.getLabel());
        // Only the two categories left in the view are saved, in view order.
        assertEquals("[Blocks, Extra]", labels.toString());
        PaletteSnippet note = saved.getCategories().get(0).getSnippets().get(0);
        // The first snippet of Blocks, Note block, keeps its icon URL as written and still
        // resolves to an icon.
        assertEquals("folder", note.getIconURL());
        assertNotNull(note.getIcon());

        view = (PaletteViewer) TestUtil.page().showView(VIEW_ID);
        page = (PaletteViewPage) view.getCurrentPage();
        // The reopened view is given the saved palette directly and must show the same rows it had
        // before closing.
        page.setPalette(saved, new PaletteState());
        assertEquals("[Blocks, Note block, Horizontal rule, Extra]", rows((PropertyList) page.getControl()));
    }

    /**
     * The Import and Export actions ask for the file in a native FileDialog, which a test cannot
     * drive: this exports and imports as doExport and doImport do with the chosen file.
     */
    @Test
    public void exportAndImportThePalette() throws Exception {
        savedPalette().delete();
        IFile file = TestUtil.project("paletteTest").getFile("b.rxt");
        file.create(new ByteArrayInputStream(new byte[0]), true, null);
        TestUtil.openEditor(file);
        PaletteViewer view = (PaletteViewer) TestUtil.page().showView(VIEW_ID);
        TestUtil.spin(100);
        PaletteViewPage page = (PaletteViewPage) view.getCurrentPage();
        PropertyList list = (PropertyList) page.getControl();
        // The rows before the removal, which are compared with the rows after the import.
        String shown = rows(list);
        File exported = File.createTempFile("palette", ".xml");
        try (OutputStream out = new FileOutputStream(exported)) {
            new PaletteReader().write(out, page.getPalette());
        }
        whenDialog("Confirm Delete", shell -> okButton(shell).notifyListeners(SWT.Selection, new Event()));
        runMenu(list, 0, "&Remove");
        try (InputStream in = new FileInputStream(exported)) {
            // replace swaps the page's palette contents for the palette read from the file,
            // bringing back the removed Text category.
            page.getPalette().replace(ExtensionReader.getPalette(EDITOR_ID, in));
        }
        exported.delete();
        // setPalette is called again so that the list is rebuilt from the replaced contents.
        page.setPalette(page.getPalette(), new PaletteState());
        assertEquals(shown, rows(list));
        assertNotNull(list.getItem(1).getImage());
        // the imported palette is the one saved when the view closes
        TestUtil.page().hideView(view);
        assertTrue(savedPalette().isFile());
        // The saved file starts with Text, so what was saved is the imported palette, not the
        // state after the removal.
        assertEquals("Text", ExtensionReader.getPalette(EDITOR_ID).getCategories().get(0).getLabel());
    }

    private static String rows(PropertyList list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getItemCount(); i++)
            rows.add(list.getItem(i).getText());
        return rows.toString();
    }

    /** Moves the mouse over a row (-1: none), opens the context menu and runs the item. */
    private static void runMenu(PropertyList list, int index, String text) {
        Event move = new Event();
        // For a row, y is one pixel below the row's top, so the point falls inside it. For -1, a
        // MouseExit leaves no row under the mouse.
        move.y = index < 0 ? -1 : list.getBounds(index, 0).y + 1;
        list.notifyListeners(index < 0 ? SWT.MouseExit : SWT.MouseMove, move);
        Menu menu = list.getMenu();
        // Show lets the menu fill its items and set their enablement for the hovered row before
        // they are searched.
        menu.notifyListeners(SWT.Show, new Event());
        for (MenuItem item : menu.getItems()) {
            if (text.equals(item.getText()) && item.isEnabled()) {
                item.notifyListeners(SWT.Selection, new Event());
                // Lets queued events run after the action before the caller continues.
                TestUtil.spin(50);
                return;
            }
        }
        // Thrown when the item is missing or disabled.
        throw new AssertionError("no enabled menu item " + text);
    }

    /** Runs the handler once a dialog of that title shows (within 5 s), then closes the dialog. */
    private static void whenDialog(String title, Consumer<Shell> handler) {
        Display display = Display.getCurrent();
        // One-element arrays let the lambda reschedule itself and count down its tries, because
        // locals captured by a lambda must be effectively final.
        Runnable[] poll = new Runnable[1];
        // 100 tries at 50 ms each give the five-second limit.
        int[] tries = { 100 };
        poll[0] = () -> {
            for (Shell shell : display.getShells()) {
                // The shell must be visible as well as titled, so a dialog shell that exists but
                // is not yet open is skipped.
                if (title.equals(shell.getText()) && shell.isVisible()) {
                    try {
                        handler.accept(shell);
                    } finally {
                        // The handler may already have closed the shell, for example by pressing
                        // OK.
                        if (!shell.isDisposed())
                            shell.close();
                    }
                    return;
                }
            }
            // timerExec runs on the UI thread, including inside a modal dialog's event loop, so
            // polling goes on while the action that opened the dialog is blocked.
            if (--tries[0] > 0)
                display.timerExec(50, poll[0]);
            else // not there: close the dialog in the way, so that the test fails instead of hanging
                for (Shell shell : display.getShells())
                    if (shell.isVisible() && (shell.getStyle() & SWT.APPLICATION_MODAL) != 0)
                        shell.close();
        };
        // The first poll is scheduled before the caller triggers the dialog, because that call
        // returns only after the dialog closes.
        display.timerExec(50, poll[0]);
    }

    private static Button okButton(Shell shell) {
        // Matches the first button whose text is the standard OK label.
        return (Button) find(shell, c -> c instanceof Button && IDialogConstants.OK_LABEL.equals(((Button) c).getText()));
    }

    /**
     * Searches depth first and answers the first match in child order, or null when no control
     * matches.
     */
    private static Control find(Composite parent, Predicate<Control> test) {
        for (Control child : parent.getChildren()) {
            if (test.test(child))
                return child;
            if (child instanceof Composite) {
                Control found = find((Composite) child, test);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
