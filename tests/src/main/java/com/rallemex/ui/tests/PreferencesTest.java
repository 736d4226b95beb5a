/*
 * Drives the editor preference page, the project selection dialog and the source previewer updater
 * through their SWT widgets, and asserts what reaches the plug-in's preference store. Each dialog
 * is opened without blocking, so the test keeps running on the UI thread while it is shown. The
 * dialog is kept in fDialog so that reset can close it. Widgets are found by walking the control
 * tree with find and are driven by firing Selection events by hand; press picks a dialog button by
 * its id. reset runs before and after every test and returns the three tab keys to their defaults.
 */
package com.rallemex.ui.tests;

import static org.junit.Assert.*;

import com.rallemex.ui.internal.UIPlugin;
import com.rallemex.ui.preferences.*;
import com.rallemex.ui.text.*;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.*;
import org.eclipse.jface.preference.*;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.*;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The editor preference page with its overlay store, project selection, preview updates. */
public class PreferencesTest {
    private static final String PAGE_ID = "com.rallemex.ui.preferences.editor";
    /**
     * The dialog opened last, so that reset can close it even when an assertion fails halfway.
     */
    private TrayDialog fDialog;

    private static IPreferenceStore store() {
        return UIPlugin.getDefault().getPreferenceStore();
    }

    private static Shell shell() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    }

    @Before
    @After
    public void reset() {
        // A dialog that was already closed has no shell, so only a dialog that is still open is
        // closed.
        if (fDialog != null && fDialog.getShell() != null)
            fDialog.close();
        TestUtil.closeAll();
        // These are the keys the tests write. Resetting them on both sides keeps each test
        // independent of the others and of their order.
        for (String key : new String[] { "tab.char", "tab.default", "tab.size" })
            store().setToDefault(key);
    }

    /** The controls of that type and style under control, in creation order. */
    private static <T extends Control> List<T> find(Control control, Class<T> type, int style) {
        List<T> found = new ArrayList<>();
        // Every bit of style must be set on the control. Style 0 therefore matches any control of
        // the type, while SWT.CHECK matches only check boxes.
        if (type.isInstance(control) && (control.getStyle() & style) == style)
            found.add(type.cast(control));
        // The tree is walked depth first with the parent before its children, so index 0 is the
        // first match in that walk.
        if (control instanceof Composite)
            for (Control child : ((Composite) control).getChildren())
                found.addAll(find(child, type, style));
        return found;
    }

    private void press(int buttonId) {
        for (Button button : find(fDialog.getShell(), Button.class, SWT.PUSH))
            if (Integer.valueOf(buttonId).equals(button.getData())) {
                button.notifyListeners(SWT.Selection, new Event());
                return;
            }
    }

    private static void click(Button button, boolean selected) {
        // setSelection fires no event, so the Selection listeners are called by hand to let the
        // page react.
        button.setSelection(selected);
        button.notifyListeners(SWT.Selection, new Event());
    }

    private EditorPreferencePage openPage() {
        // Passing only PAGE_ID as the filter shows that page alone, so getSelectedPage returns it.
        PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(shell(), PAGE_ID, new String[] { PAGE_ID }, null);
        fDialog = dialog;
        // Without blocking, open returns at once and the test can drive the dialog.
        dialog.setBlockOnOpen(false);
        dialog.open();
        return (EditorPreferencePage) dialog.getSelectedPage();
    }

    private static Button tabChar(EditorPreferencePage page) {
        // The check box is recognised by its label. If no box carries that label, the result is
        // null.
        for (Button box : find(page.getControl(), Button.class, SWT.CHECK))
            if (PrefMessages.TabConvert_label.equals(box.getText()))
                return box;
        return null;
    }

    @Test
    public void okStoresCancelDropsAndTheEditorFollows() throws Exception {
        IFile file = TestUtil.project("prefs").getFile("a.rxt");
        file.create(new ByteArrayInputStream("x".getBytes()), true, null);
        ITextViewer viewer = (ITextViewer) TestUtil.openEditor(file).getAdapter(ITextOperationTarget.class);
        EditorPreferencePage page = openPage();
        List<Button> radios = find(page.getControl(), Button.class, SWT.RADIO);
        click(tabChar(page), true);
        // SWT unchecks the other radio only on a real click, not on a synthetic event, so radio 0
        // is cleared by hand. Radio 1 stands for tab.default false, as the store shows after OK.
        radios.get(0).setSelection(false);
        click(radios.get(1), true);
        // The first Text on the page is the tab size field.
        find(page.getControl(), Text.class, 0).get(0).setText("8");
        // Edits on the page do not reach the store before OK.
        assertFalse(store().getBoolean("tab.char"));
        press(IDialogConstants.OK_ID);
        assertTrue(store().getBoolean("tab.char"));
        assertFalse(store().getBoolean("tab.default"));
        assertEquals("8", store().getString("tab.size"));

        // A fresh page shows the values that were stored, here the checked box.
        page = openPage();
        assertTrue(tabChar(page).getSelection());
        click(tabChar(page), false);
        find(page.getControl(), Text.class, 0).get(0).setText("2");
        // Cancel drops both changes made on this page, so the store keeps true and 8.
        press(IDialogConstants.CANCEL_ID);
        assertTrue(store().getBoolean("tab.char"));
        assertEquals("8", store().getString("tab.size"));
        // the open editor turns a typed tab into the 8 spaces set above
        viewer.getTextWidget().insert("\t");
        assertEquals("        x", viewer.getDocument().get());
    }

    @Test
    public void restoreDefaultsAndNumberCheck() {
        // Non-default values give performDefaults something to undo.
        store().setValue("tab.char", true);
        store().setValue("tab.default", false);
        store().setValue("tab.size", "8");
        EditorPreferencePage page = openPage();
        List<Button> radios = find(page.getControl(), Button.class, SWT.RADIO);
        Text size = find(page.getControl(), Text.class, 0).get(0);
        assertTrue(tabChar(page).getSelection());
        assertTrue(radios.get(1).getSelection());
        assertEquals("8", size.getText());
        // The page rejects both 33 and the non-number x, and accepts 3.
        size.setText("33");
        assertFalse(page.isValid());
        assertNotNull(page.getErrorMessage());
        size.setText("x");
        assertFalse(page.isValid());
        size.setText("3");
        assertTrue(page.isValid());
        // valid input leaves no message, so the dialog's header shows the page's title
        assertNull(page.getMessage());
        // CLabel is the dialog's title label.
        assertTrue(find(fDialog.getShell(), CLabel.class, 0).stream()
                .anyMatch(label -> label.isVisible() && "Rallemex Editor".equals(label.getText())));

        // performDefaults resets only the widgets: the store still holds true until OK, as the
        // last assert shows.
        page.performDefaults();
        assertFalse(tabChar(page).getSelection());
        assertTrue(radios.get(0).getSelection());
        assertFalse(radios.get(1).getSelection());
        assertEquals(store().getDefaultString("tab.size"), size.getText());
        assertTrue(store().getBoolean("tab.char"));
    }

    private ProjectSelectionDialog openProjectDialog() {
        ProjectSelectionDialog dialog = new ProjectSelectionDialog(shell());
        fDialog = dialog;
        dialog.setBlockOnOpen(false);
        dialog.open();
        return dialog;
    }

    @Test
    public void projectSelectionDialogReturnsThePickedProject() throws Exception {
        Object picked = TestUtil.project("pickMe");
        TestUtil.project("notMe");
        ProjectSelectionDialog dialog = openProjectDialog();
        Table table = find(dialog.getShell(), Table.class, 0).get(0);
        Button ok = dialog.getOkButton();
        assertFalse(ok.isEnabled());
        // Items are matched by the start of their text. Only one project starts with pickMe, so
        // exactly one row is selected.
        for (int i = 0; i < table.getItemCount(); i++)
            if (table.getItem(i).getText().startsWith("pickMe"))
                table.setSelection(i);
        assertEquals(1, table.getSelectionCount());
        // Table.setSelection fires no event, so the dialog learns of the pick only from this
        // Selection event.
        table.notifyListeners(SWT.Selection, new Event());
        assertTrue(ok.isEnabled());
        press(IDialogConstants.OK_ID);
        // The result holds the IProject object itself.
        assertArrayEquals(new Object[] { picked }, dialog.getResult());

        dialog = openProjectDialog();
        assertFalse(dialog.getOkButton().isEnabled());
        // notifyListeners calls the OK listener even on a disabled button. With nothing picked,
        // the result stays null.
        press(IDialogConstants.OK_ID);
        assertNull(dialog.getResult());
    }

    @Test
    public void sourcePreviewerUpdaterFollowsFontAndColours() {
        Shell shell = new Shell(shell());
        // The font registry is shared by the whole workbench, so the text font is saved here and
        // restored in finally.
        FontData[] oldFont = JFaceResources.getFontRegistry().getFontData(JFaceResources.TEXT_FONT);
        try {
            SourceViewer viewer = new SourceViewer(shell, null, SWT.NONE);
            viewer.setDocument(new Document("text"));
            PreferenceStore store = new PreferenceStore();
            List<String> changed = new ArrayList<>();
            // Only the property "syntax" is claimed as affecting the presentation, and each
            // configuration change is recorded in changed.
            new SourcePreviewerUpdater(viewer, new IConfigurable() {
                public boolean affectsTextPresentation(PropertyChangeEvent event) {
                    return "syntax".equals(event.getProperty());
                }

                public void changeConfiguration(PropertyChangeEvent event) {
                    changed.add(event.getProperty());
                }
            }, store);
            assertEquals(JFaceResources.getTextFont(), viewer.getTextWidget().getFont());
            // PreferenceConverter stores the RGB under the editor's background key, and the
            // updater applies it to the widget.
            PreferenceConverter.setValue(store, AbstractTextEditor.PREFERENCE_COLOR_BACKGROUND, new RGB(1, 2, 3));
            assertEquals(new RGB(1, 2, 3), viewer.getTextWidget().getBackground().getRGB());
            store.setValue("syntax", "bold");
            // The background change above was not passed to changeConfiguration. Only the claimed
            // property arrived.
            assertEquals(List.of("syntax"), changed);

            // Three points are added to the height so that the new font surely differs from the
            // current one.
            FontData font = new FontData(oldFont[0].getName(), oldFont[0].getHeight() + 3, SWT.NORMAL);
            JFaceResources.getFontRegistry().put(JFaceResources.TEXT_FONT, new FontData[] { font });
            assertEquals(font.getHeight(), viewer.getTextWidget().getFont().getFontData()[0].getHeight());
        } finally {
            shell.dispose();
            JFaceResources.getFontRegistry().put(JFaceResources.TEXT_FONT, oldFont);
        }
    }
}
