/*
 * Exercises the example editor on .rxt files in a live workbench: its case and tab actions,
 * bracket matching, folding, formatting commands, drag and drop, and the licence prompt. Each test
 * creates a file through open, which writes the text as UTF-8 into a project and opens it in the
 * editor. run sets the selection, updates and runs an editor action, then answers the whole
 * document text. execute checks that a command is defined and then runs its active handler. Drag
 * and drop are simulated: dndEvent builds SWT's internal event objects, and the widget's
 * registered listeners are called in the order a real drag calls them. tearDown closes everything
 * after each test.
 */
package com.rallemex.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.rallemex.example.ExampleEditor;
import com.rallemex.example.ExampleTextTools;
import com.rallemex.ui.editors.DropAction;
import com.rallemex.ui.editors.IDropAction;
import com.rallemex.ui.internal.UIPlugin;
import com.rallemex.util.IDragSource;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.Supplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.texteditor.IUpdate;
import org.junit.After;
import org.junit.Test;

/** The jobs of PlainTextEditor, through the example editor on .rxt files. */
public class EditorTest {

    @After
    public void tearDown() {
        TestUtil.closeAll();
    }

    /**
     * IFile.create fails on an existing resource, so a test that opens two files in one project
     * gives them different names.
     */
    private static ExampleEditor open(IProject project, String name, String text) throws Exception {
        IFile file = project.getFile(name);
        file.create(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, null);
        return (ExampleEditor) TestUtil.openEditor(file);
    }

    private static ExampleEditor open(String text) throws Exception {
        return open(TestUtil.project("editorTest"), "a.rxt", text);
    }

    /**
     * Actions implementing IUpdate compute their enabled state from the selection, so update is
     * called after the selection changes. The action is run whatever that state turns out to be.
     */
    private static String run(ExampleEditor editor, String actionId, int offset, int length) {
        editor.getViewer().setSelectedRange(offset, length);
        IAction action = editor.getAction(actionId);
        if (action instanceof IUpdate)
            ((IUpdate) action).update();
        action.run();
        return editor.getViewer().getDocument().get();
    }

    private static void execute(String commandId) throws Exception {
        // The command id is the assertion message, so an undefined command names itself in the
        // failure.
        assertTrue(commandId, PlatformUI.getWorkbench().getService(ICommandService.class).getCommand(commandId).isDefined());
        // The command runs with no parameters or trigger event, through whichever handler is
        // active, which depends on the selection and focus set beforehand.
        PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(commandId, null);
    }

    @Test
    public void openInstallsPartitionerAndColours() throws Exception {
        ExampleEditor editor = open("# note\nsection A\nend\n");
        IDocument document = editor.getViewer().getDocument();
        // "# note\n" takes offsets 0 to 6, so offset 2 lies in the comment partition and offset 9
        // in "section A", which is default content.
        assertEquals(ExampleTextTools.COMMENT, TextUtilities.getContentType(document, ExampleTextTools.PARTITIONING, 2, false));
        assertEquals(IDocument.DEFAULT_CONTENT_TYPE, TextUtilities.getContentType(document, ExampleTextTools.PARTITIONING, 9, false));
        StyledText text = editor.getViewer().getTextWidget();
        // Colouring may be applied after open, so the style at offset 2 is polled for up to two
        // seconds. The expected foreground is the comment colour.
        assertTrue(TestUtil.waitUntil(() -> text.getStyleRangeAtOffset(2) != null, 2000));
        assertEquals(new RGB(63, 127, 95), text.getStyleRangeAtOffset(2).foreground.getRGB());
        // The insert goes through the widget at its caret, offset 0, reaches the document and
        // marks the editor dirty.
        text.insert("x");
        assertTrue(editor.isDirty());
        assertEquals("x# note", document.get(0, 7));
    }

    @Test
    public void changeCase() throws Exception {
        ExampleEditor editor = open("hello wORLD-foo_bar");
        // The first 11 characters are "hello wORLD", so only they change; LowerCase then sets the
        // same range back to lower case.
        assertEquals("HELLO WORLD-foo_bar", run(editor, "UpperCase", 0, 11));
        assertEquals("hello world-foo_bar", run(editor, "LowerCase", 0, 11));
        // Capitalize runs over the whole text. A space and a hyphen each start a new word but an
        // underscore does not, so "foo_bar" becomes "Foo_bar".
        assertEquals("Hello World-Foo_bar", run(editor, "com.rallemex.ui.edit.text.capitalize", 0, 19));
        // invertCase swaps the case of every letter, so "Hello World-Foo_bar" becomes "hELLO
        // wORLD-fOO_BAR".
        assertEquals("hELLO wORLD-fOO_BAR", run(editor, "com.rallemex.ui.edit.text.invertCase", 0, 19));
    }

    @Test
    public void tabsToSpaces() throws Exception {
        ExampleEditor editor = open("\ta\tb\nc\td");
        // The selection's first tab starts at column 5 of its line (after a tab and 'a').
        assertEquals("\ta   b\nc\td", run(editor, "com.rallemex.ui.edit.text.tab2space", 2, 2));
        // An empty selection makes the command convert the whole document. With a tab width of 4,
        // the leading tab becomes four spaces, and the tab after 'c' at column 1 fills to column 4
        // with three spaces.
        editor.getViewer().setSelectedRange(0, 0);
        // Lets pending UI events run before the command is executed.
        TestUtil.spin(50);
        execute("com.rallemex.ui.edit.text.tab2space");
        assertEquals("    a   b\nc   d", editor.getViewer().getDocument().get());

        IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
        // With tab.char on, a typed tab is stored as spaces up to the next tab stop.
        store.setValue("tab.char", true);
        try {
            StyledText text = editor.getViewer().getTextWidget();
            text.setSelection(text.getCharCount());
            // The caret is at the end of "c   d", column 5, so the tab fills to column 8 with
            // three spaces. substring(10) skips the first line, "    a   b\n".
            text.insert("\t");
            assertEquals("c   d   ", editor.getViewer().getDocument().get().substring(10));
            // A tab size set while converting applies at once: column 8 goes to 9.
            store.setValue("tab.default", false);
            store.setValue("tab.size", "3");
            text.insert("\t");
            assertEquals("c   d    ", editor.getViewer().getDocument().get().substring(10));
        } finally {
            // The keys are reset in finally, so the shared preference store holds its defaults for
            // later tests even when an assertion fails.
            for (String key : new String[] {"tab.char", "tab.default", "tab.size"})
                store.setToDefault(key);
        }
    }

    @Test
    public void matchingBracket() throws Exception {
        ExampleEditor editor = open("a(b[c]d)e");
        // In "a(b[c]d)e", offset 2 is just after '(' and its partner ')' sits at 7. The caret
        // therefore goes to 8, and from 8 back to 2.
        run(editor, "GotoMatchingBracket", 2, 0);
        assertEquals(new Point(8, 0), editor.getViewer().getSelectedRange());
        run(editor, "GotoMatchingBracket", 8, 0);
        assertEquals(new Point(2, 0), editor.getViewer().getSelectedRange());
        // Offset 4 is just after '['. The selection becomes offset 3, length 3, which is "[c]"
        // with both brackets included.
        run(editor, "SelectMatchingBracket", 4, 0);
        assertEquals(new Point(3, 3), editor.getViewer().getSelectedRange());
    }

    @Test
    public void foldingSubmenuAndSections() throws Exception {
        ExampleEditor editor = open("section A\nitem x\nend\n");
        ProjectionAnnotationModel model = (ProjectionAnnotationModel) editor.getAdapter(ProjectionAnnotationModel.class);
        // Folding regions are computed after open, so the test waits until the projection model
        // holds an annotation.
        assertTrue(TestUtil.waitUntil(() -> model.getAnnotationIterator().hasNext(), 5000));
        Menu menu = ((IVerticalRulerInfo) editor.getAdapter(IVerticalRulerInfo.class)).getControl().getMenu();
        // The ruler menu gets its items when it is shown, so a Show event is sent before the
        // search and a Hide event after it, as a real popup would send them.
        menu.notifyListeners(SWT.Show, new Event());
        MenuItem folding = Arrays.stream(menu.getItems()).filter(item -> "F&olding".equals(item.getText()))
                .findFirst().orElse(null);
        menu.notifyListeners(SWT.Hide, new Event());
        assertNotNull(folding);
        for (String id : new String[] {"FoldingToggle", "FoldingExpandAll", "FoldingCollapseAll", "FoldingRestore"})
            assertNotNull(id, editor.getAction(id));
        assertTrue(editor.getAction("FoldingToggle").isChecked());
    }

    @Test
    public void formatRemovesTrailingBlanks() throws Exception {
        ExampleEditor editor = open("a  \nb\t\nc");
        editor.getViewer().setSelectedRange(0, 0);
        TestUtil.spin(50);
        execute("com.rallemex.ui.edit.text.format");
        // Trailing spaces and the tab are removed from every line.
        assertEquals("a\nb\nc", editor.getViewer().getDocument().get());
        // a selection that ends at the start of a line leaves that line as it is
        editor.getViewer().getDocument().set("a  \nb \nc ");
        // Offset 0, length 4 spans "a  \n" and ends at offset 4, the start of "b ", so only the
        // first line is trimmed.
        editor.getViewer().setSelectedRange(0, 4);
        execute("com.rallemex.ui.edit.text.format");
        assertEquals("a\nb \nc ", editor.getViewer().getDocument().get());
    }

    @Test
    public void correctionCommand() throws Exception {
        ExampleEditor editor = open("a  \nb ");
        // The caret at offset 1 is on the first line. Only that line loses its trailing blanks; "b
        // " keeps its space.
        editor.getViewer().setSelectedRange(1, 0);
        execute(ExampleEditor.TRIM_COMMAND);
        assertEquals("a\nb ", editor.getViewer().getDocument().get());
    }

    @Test
    public void dropTextAndItems() throws Exception {
        ExampleEditor editor = open("ac");
        StyledText text = editor.getViewer().getTextWidget();
        // Opening the editor installs a DropTarget on the widget under DROP_TARGET_KEY, and drop
        // looks it up there later.
        assertTrue(text.getData(DND.DROP_TARGET_KEY) instanceof DropTarget);
        // Inserting "b" at offset 1 gives "abc", and the inserted text is expected to be left
        // selected as offset 1, length 1.
        new DropAction("b", 1).apply(editor.getViewer());
        assertEquals("abc", editor.getViewer().getDocument().get());
        assertEquals(new Point(1, 1), editor.getViewer().getSelectedRange());

        // A dragged item, copied to the drop point before 'c', gives its source for direction 0.
        DropTargetEvent event = dndEvent(DropTargetEvent.class, text);
        // Offset 2 is just before 'c', and the point is converted to display coordinates, which
        // drop events carry.
        Point location = text.toDisplay(text.getLocationAtOffset(2));
        event.x = location.x;
        event.y = location.y;
        event.detail = DND.DROP_COPY;
        // This data type tells getDropAction that the data is a local selection. That selection is
        // set next to one IDragSource, which answers "<0>" for direction 0.
        event.currentDataType = LocalSelectionTransfer.getTransfer().getSupportedTypes()[0];
        LocalSelectionTransfer.getTransfer().setSelection(new StructuredSelection((IDragSource) direction -> "<" + direction + ">"));
        try {
            IDropAction action = editor.getDropAction(editor.getViewer(), event);
            action.apply(editor.getViewer());
        } finally {
            // The transfer's selection is global, so it is cleared in finally.
            LocalSelectionTransfer.getTransfer().setSelection(null);
        }
        assertEquals("ab<0>c", editor.getViewer().getDocument().get());
        // a snippet pattern is resolved and the caret goes to ${cursor}
        new DropAction("[${cursor}]$$", 0).apply(editor.getViewer());
        // "$$" yields a single '$' and "${cursor}" yields nothing but marks the caret, so "[]$"
        // goes in at offset 0 with the caret at 1, between the brackets.
        assertEquals("[]$ab<0>c", editor.getViewer().getDocument().get());
        assertEquals(new Point(1, 0), editor.getViewer().getSelectedRange());
    }

    /** A drag or drop event on the widget, as SWT makes them. */
    private static <T> T dndEvent(Class<T> type, Widget widget) throws Exception {
        // Both constructors are opened by reflection because the event type they take, DNDEvent,
        // cannot be named from this package.
        Constructor<?> internal = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
        internal.setAccessible(true);
        Event base = (Event) internal.newInstance();
        // widget is set on the base event so that the typed event built from it reports the text
        // widget.
        base.widget = widget;
        Constructor<T> constructor = type.getDeclaredConstructor(internal.getDeclaringClass());
        constructor.setAccessible(true);
        return constructor.newInstance(base);
    }

    /**
     * Drops on the text past the end of the line of offset, as the IDE does: the drop feedback
     * moves the caret, which clears the selection, then the dragged data is asked for and dropped.
     * Answers the drop event.
     */
    private static DropTargetEvent drop(StyledText text, int offset, int operation, Supplier<Object> data)
            throws Exception {
        DropTarget target = (DropTarget) text.getData(DND.DROP_TARGET_KEY);
        DropTargetEvent event = dndEvent(DropTargetEvent.class, text);
        Point location = text.toDisplay(text.getLocationAtOffset(offset));
        // Sixty pixels right of the offset and half a line down is a point past the line's last
        // character but still on that line.
        event.x = location.x + 60;
        event.y = location.y + text.getLineHeight() / 2;
        event.currentDataType = TextTransfer.getInstance().getSupportedTypes()[0];
        event.operations = DND.DROP_COPY | DND.DROP_MOVE;
        event.detail = operation;
        for (DropTargetListener listener : target.getDropListeners()) {
            listener.dragEnter(event);
            listener.dragOver(event);
        }
        // The data supplier runs after this caret move. dragSetData in the test below must
        // therefore answer the text selected at dragStart, not the now-empty selection.
        text.setCaretOffset(offset);
        event.data = data.get();
        for (DropTargetListener listener : target.getDropListeners())
            listener.drop(event);
        // Drop listeners may change detail, and the caller passes the returned event's detail on
        // to dragFinished.
        return event;
    }

    @Test
    public void textDragsWithinTheEditorAndDropsPastALinesEndAsItIs() throws Exception {
        ExampleEditor editor = open("one two\nthree\nlast");
        StyledText text = editor.getViewer().getTextWidget();
        DragSource source = (DragSource) text.getData(DND.DRAG_SOURCE_KEY);
        // Offset 4, length 3 selects "two".
        editor.getViewer().setSelectedRange(4, 3);
        DragSourceEvent drag = dndEvent(DragSourceEvent.class, text);
        // The drag point comes from getLocationAtOffset without toDisplay, unlike the drop point,
        // and lies inside the selection at offset 5.
        Point inside = text.getLocationAtOffset(5);
        drag.x = inside.x;
        drag.y = inside.y + text.getLineHeight() / 2;
        drag.doit = true;
        for (DragSourceListener listener : source.getDragListeners())
            listener.dragStart(drag);
        // A doit that is still true means the listeners accepted a drag starting inside the
        // selection.
        assertTrue(drag.doit);
        // "two" moves to the end of the line "three": the data is the text selected at the start
        drag.detail = drop(text, 13, DND.DROP_MOVE, () -> {
            drag.dataType = TextTransfer.getInstance().getSupportedTypes()[0];
            for (DragSourceListener listener : source.getDragListeners())
                listener.dragSetData(drag);
            return drag.data;
        }).detail;
        // dragFinished receives the move detail the drop answered, so "two" is deleted from its
        // old place, leaving "one ".
        for (DragSourceListener listener : source.getDragListeners())
            listener.dragFinished(drag);
        assertEquals("one \nthreetwo\nlast", editor.getViewer().getDocument().get());

        // plain text from elsewhere is no snippet: it goes in as it is
        drop(text, 4, DND.DROP_COPY, () -> "cost $$5 ${user}");
        assertEquals("one cost $$5 ${user}\nthreetwo\nlast", editor.getViewer().getDocument().get());
    }

    @Test
    public void licencePromptOnceAndEditingGoesOn() throws Exception {
        IProject project = TestUtil.project("editorTest");
        ExampleEditor first = open(project, "a.rxt", "one");
        ExampleEditor second = open(project, "b.rxt", "two");
        // TestUtil counts the prompts. The test waits for the first prompt, spins 500 more to give
        // a second one time to appear, then expects exactly one for the two editors.
        assertTrue(TestUtil.waitUntil(() -> TestUtil.licensePrompts() >= 1, 3000));
        TestUtil.spin(500);
        assertEquals(1, TestUtil.licensePrompts());
        // Typing into both editors after the prompt must still reach their documents.
        first.getViewer().getTextWidget().insert("x");
        second.getViewer().getTextWidget().insert("y");
        assertEquals("xone", first.getViewer().getDocument().get());
        assertEquals("ytwo", second.getViewer().getDocument().get());
    }
}
